/*
 * Supplies a fresh CityWeatherAdapter2 on each invocation, never a shared instance.
 */
package com.lanretec.oksd.qwal

import com.weather.app.ui.adapter.CityWeatherAdapter2

object CityModelFactory : () -> CityWeatherAdapter2 {
    override fun invoke(): CityWeatherAdapter2 =
        CityWeatherAdapter2()

}
