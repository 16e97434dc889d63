/*
 * Reads the city from the shared AtomicReference only when run and posts its id as a city_select
 * CitySelectEvent; the holder must be filled first, since casting a null value fails.
 */
package com.weather.app.ui.adapter

import com.core.weather.AddressManagerBean as City
import com.obvivik.weather.CitySelectEvent
import java.util.concurrent.atomic.AtomicReference
import org.greenrobot.eventbus.EventBus

class CityIdEventPoster(private val holder: AtomicReference<City?>) : Runnable {
    override fun run() {
        val city = holder.get() as City

        EventBus.getDefault().post(
            CitySelectEvent(
                city.cityId,
                "city_select"
            )
        )
    }
}
