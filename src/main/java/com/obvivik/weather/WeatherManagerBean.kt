package com.obvivik.weather

/** The last weather shown, cached in MMKV weather_manager */
class WeatherManagerBean {
    var condition: ConditionBean? = null
    var forecast: List<ForecastBean>? = null
}
