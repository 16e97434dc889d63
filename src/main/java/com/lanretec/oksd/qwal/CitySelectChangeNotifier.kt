/*
 * Runnable singleton that posts a city_select_change event with code -1 to the default EventBus.
 */
package com.lanretec.oksd.qwal

import com.obvivik.weather.CitySelectEvent
import org.greenrobot.eventbus.EventBus

/** 更改位置对象类。负责消息发布 */
object CitySelectChangeNotifier : Runnable {
    override fun run() {
        EventBus
            .getDefault()
            .post(CitySelectEvent(-1, "city_select_change"))
    }
}
