/*
 * Runnable that posts the same -1 city_select_change event to the default EventBus.
 */
package com.lanretec.oksd.qwal

import com.obvivik.weather.CitySelectEvent
import org.greenrobot.eventbus.EventBus

object CitySelectChangePoster : Runnable {
    override fun run() {
        EventBus.getDefault().post(CitySelectEvent(-1, "city_select_change"))
    }
}
