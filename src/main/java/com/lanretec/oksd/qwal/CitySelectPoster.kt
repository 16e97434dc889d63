/*
 * Runnable that posts a city_select event with code 1, unlike the -1 change events.
 */
package com.lanretec.oksd.qwal

import com.obvivik.weather.CitySelectEvent
import org.greenrobot.eventbus.EventBus

object CitySelectPoster : Runnable {
    override fun run() {
        EventBus.getDefault().post(CitySelectEvent(1, "city_select"))
    }
}
