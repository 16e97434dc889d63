package com.obvivik.weather

/** One life-index tile: name, status, icon, background and its text */
class StatusEntry(val name: String?, val status: String?, val resource: Int, val bgrResource: Int, val infro: String?)
