/*
 * Runnable that posts a city_select CitySelectEvent carrying the given city's id on the default
 * EventBus.
 */
package com.weather.app.ui.adapter

import com.core.weather.AddressManagerBean as City
import com.obvivik.weather.CitySelectEvent
import org.greenrobot.eventbus.EventBus

class CityEventPoster(private val city: City) : Runnable {
    override fun run() {
        EventBus.getDefault().post(CitySelectEvent(city.cityId, "city_select"))
    }
}
