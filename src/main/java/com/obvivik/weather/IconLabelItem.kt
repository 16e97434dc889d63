package com.obvivik.weather

/** A labelled icon: a hardware part in the cooling scan */
class IconLabelItem(var label: String, var icon: Int)
