/*
 * Function object that builds a fresh CityWeatherAdapter on each call.
 */
package com.weather.app.ui.adapter

object VmFactory : () -> CityWeatherAdapter {
    override fun invoke(): CityWeatherAdapter = CityWeatherAdapter()
}
