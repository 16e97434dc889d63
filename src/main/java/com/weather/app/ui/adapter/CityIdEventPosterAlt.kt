/*
 * Does the same as CityIdEventPoster for City values: reads the holder at run time, which must not
 * be null, and posts a city_select event.
 */
package com.weather.app.ui.adapter

import com.obvivik.weather.City
import com.obvivik.weather.CitySelectEvent
import java.util.concurrent.atomic.AtomicReference
import org.greenrobot.eventbus.EventBus

class CityIdEventPosterAlt(private val holder: AtomicReference<City?>) : Runnable {
    override fun run() {
        EventBus.getDefault().post(CitySelectEvent((holder.get() as City).cityId, "city_select"))
    }
}
