package com.obvivik.weather

import android.graphics.drawable.Drawable

/** An icon shown alone in a list (IconAdapter, IconOnlyAdapter, WeatherIconAdapter) */
class IconItem(var icon: Drawable?)
