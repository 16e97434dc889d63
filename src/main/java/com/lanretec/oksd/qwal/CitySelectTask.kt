/*
 * Announces a selected city by posting an event with its id on the default EventBus when run.
 */
package com.lanretec.oksd.qwal

import com.core.weather.AddressManagerBean as CityModel
import com.obvivik.weather.CitySelectEvent
import org.greenrobot.eventbus.EventBus

class CitySelectTask(val cityItem: CityModel) : Runnable {

    override fun run() {
        // The post happens on whichever thread calls run.
        EventBus.getDefault().post(CitySelectEvent(cityItem.cityId, "city_select"))
    }
}
