/*
 * Posts a city-selection-change event with code -1 on the default EventBus each time it runs.
 */
package com.lanretec.oksd.qwal.cxzx

import com.obvivik.weather.CitySelectEvent
import org.greenrobot.eventbus.EventBus

/**
 * 城市切换通知
 */
object CityChangedNotifier : Runnable {
    override fun run() {
        EventBus.getDefault().post(CitySelectEvent(-1, "city_select_change"))
    }
}
