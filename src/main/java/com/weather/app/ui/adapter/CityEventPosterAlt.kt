/*
 * Does the same as CityEventPoster but takes a City, posting its id as a city_select
 * CitySelectEvent.
 */
package com.weather.app.ui.adapter

import com.obvivik.weather.City
import com.obvivik.weather.CitySelectEvent
import org.greenrobot.eventbus.EventBus

class CityEventPosterAlt(private val city: City) : Runnable {
    override fun run() {
        EventBus.getDefault().post(CitySelectEvent(city.cityId, "city_select"))
    }
}
