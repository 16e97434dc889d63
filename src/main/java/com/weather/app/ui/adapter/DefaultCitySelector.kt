/*
 * Posts a city_select CitySelectEvent with the fixed city id 1 on the default EventBus.
 */
package com.weather.app.ui.adapter

import com.obvivik.weather.CitySelectEvent
import org.greenrobot.eventbus.EventBus

object DefaultCitySelector : Runnable {
    override fun run() {
        EventBus.getDefault().post(CitySelectEvent(1, "city_select"))
    }
}
