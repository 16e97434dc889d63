package com.lanretec.oksd.qwal

import android.os.Looper
import app.city.data.CityManager
import com.core.weather.AddressManagerBean
import com.lanretec.oksd.MainActivity
import com.ys.clear.yjwjgl.R
import org.robolectric.Shadows.shadowOf
import testing.openTab
import testing.startMain

/** The weather tab (天气), opened from the app's start: the one place that opens it */
fun openWeatherTab(): Pair<MainActivity, WeatherFragment2> {
    val main = startMain()
    return main to main.openTab(WeatherFragment2::class.java)
}

/** Chooses cities as the add-city screen stores them */
fun chooseCities(vararg cities: Pair<String, String>) = cities.forEach { (name, code) ->
    CityManager.addCity(AddressManagerBean(name, code))
}
