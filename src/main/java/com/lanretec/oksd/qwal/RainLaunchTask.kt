package com.lanretec.oksd.qwal

import app.ad.core.AdHelper
import app.util.core.ClickHelper
import com.obvivik.awqa.zzxz.DailyForecast
import java.util.concurrent.atomic.AtomicReference

class RainLaunchTask(
    private val weatherFragment: WeatherFragment,
    private val refBackFlag: AtomicReference<Int?>,
    private val dailyList: AtomicReference<MutableList<DailyForecast>?>
) : ClickHelper.Action {

    override fun run() {
        val context = weatherFragment.requireActivity()

        AdHelper.loadInterstitialAd(context) {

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
