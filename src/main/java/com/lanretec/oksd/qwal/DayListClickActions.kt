package com.lanretec.oksd.qwal

import androidx.fragment.app.FragmentActivity
import app.city.data.ClickHelper
import com.data.model.weather.DailyForecast

/** The detail page's "N天有雨": opens the list of those rainy days */
class RainClickAction(
    private val activity: FragmentActivity,
    private val sumday: Int,
    private val days: MutableList<DailyForecast>
) : ClickHelper.Action {
    override fun onClick() {
        if (sumday > 0) RainListActivity.launch(activity, days, activity.intent.getSerializableExtra("city") as com.core.weather.AddressManagerBean?)
    }
}

/** The detail page's "N天降温": opens the list of those cooler days */
class TemperatureClickAction(
    private val activity: FragmentActivity,
    private val sumday: Int,
    private val days: MutableList<DailyForecast>
) : ClickHelper.Action {
    override fun onClick() = RainClickAction(activity, sumday, days).onClick()
}
