/*
 * Click action that calls loadInter on the fragment's activity and, in its callback, opens the
 * rain list with the shared forecasts and the fragment's city.
 */
package com.lanretec.oksd.qwal

import app.city.data.ClickHelper
import app.util2.loadInter
import com.data.model.weather.DailyForecast
import java.util.concurrent.atomic.AtomicReference

class RainLaunchTask(
    private val weatherFragment: WeatherFragment,
    private val refBackFlag: AtomicReference<Int?>,
    private val dailyList: AtomicReference<MutableList<DailyForecast>?>
) : ClickHelper.Action {

    override fun onClick() {
        val context = weatherFragment.requireActivity()

        context.loadInter {

            // A null flag also passes this check, and only 0 blocks the launch. The list reference
            // must then hold a value, or !! throws.
            if (refBackFlag.get() != 0) {
                RainListActivity.launch(
                    weatherFragment.requireActivity(),
                    rainListOf = dailyList.get()!!,
                    location = weatherFragment.cityInfo
                )
            }

        }

    }

}
