package com.lanretec.oksd.battery

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.dfcx.xcvf.App

/**
 * Battery figures read from the system's sticky battery state: the temperature, and the hours of use that the
 * charge left gives
 */
class StatsManager private constructor() {
    private var lastTemperature = 0.0

    /** Battery temperature in °C; the last one a screen recorded when the system gives no battery state */
    val temperature: Double
        get() = batteryState()?.let { it.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0 } ?: lastTemperature

    fun recordTemperature(temperature: Double) {
        lastTemperature = temperature
    }

    /** Hours of use left: the share of the charge left of what a full charge lasts */
    fun getHours(): Double {
        val state = batteryState() ?: return 0.0
        val scale = state.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
        if (scale <= 0) return 0.0
        return state.getIntExtra(BatteryManager.EXTRA_LEVEL, 0).toDouble() / scale * FULL_CHARGE_HOURS
    }

    /** Where a cooling run starts: the temperature now */
    fun getStartTemperature(): Int = temperature.toInt()

    /** Where a cooling run ends: a hot phone drops more */
    fun getEndTemperature(): Int {
        val start = getStartTemperature()
        return start - if (start > 40) 5 else if (start >= 30) 2 else 1
    }

    private fun batteryState(): Intent? =
        App.instance.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    companion object {
        /** Hours a full charge lasts in ordinary use */
        const val FULL_CHARGE_HOURS = 20.0
        private val stats by lazy { StatsManager() }

        @JvmStatic
        fun getInstance(): StatsManager = stats
    }
}
