package com.obvivik.weather

/** An EventBus message to the main screen: its type, the tab or item index, and an optional payload. */
class TypeWrapper(val type: Int, val index: Int, val data: Any?)
