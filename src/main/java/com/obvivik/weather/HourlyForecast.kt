package com.obvivik.weather

/** One hour of the hourly strip; type 1 is an hf icon id, 2 a moji one */
class HourlyForecast(
    var time: String?, var weather: String?, var weatherIcon: Int, var tem: Double,
    var windDirection: String?, var windLevel: String?, var type: Int
)
