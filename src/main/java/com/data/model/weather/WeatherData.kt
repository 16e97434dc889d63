package com.data.model.weather

/** Answer of weather/getWeather.json: the provider's name and that provider's data ("moji" or "hf") */
class WeatherData {
    var weatherProvider: String? = null
    var mojiData: MojiData? = null
    var hfData: ForecastData? = null
}

class MojiData {
    var condition: Condition? = null
    var forecast: List<DailyForecast>? = null
    var hourly: List<HourlyItem>? = null
    var aqi: AirQualityData? = null
    var aqiForecast: List<ForecastItem>? = null
    var liveIndex: List<LiveIndexGroup>? = null
}

class Condition {
    var icon: String? = null
    var temp: String? = null
    var condition: String? = null
    var updatetime: String? = null
    var sunRise: String? = null
    var sunSet: String? = null
    var windLevel: String? = null
    var windDir: String? = null
    var humidity: String? = null
    var uvi: String? = null
}

/** One day of the moji forecast, ordered by its date */
class DailyForecast : Comparable<DailyForecast> {
    var predictDate: String? = null
    var conditionDay: String? = null
    var conditionIdDay: String? = null
    var conditionIdNight: String? = null
    var tempDay: String? = null
    var tempNight: String? = null
    var windLevelDay: String? = null
    var windDirDay: String? = null
    var humidity: String? = null
    var sunrise: String? = null
    var sunset: String? = null
    var moonphase: String? = null
    var updatetime: String? = null
    var selected: Boolean? = false

    override fun compareTo(other: DailyForecast): Int = (predictDate ?: "").compareTo(other.predictDate ?: "")
}

/** One hour of the moji forecast: hour "HH", condition, its icon id, temperature, wind */
class HourlyItem {
    var hour: String? = null
    var condition: String? = null
    var iconDay: Int = 0
    var temp: String? = null
    var windDir: String? = null
    var windlevel: String? = null
}

class AirQualityData {
    var value: String? = null
    var rank: String? = null
    var pm25C: String? = null
    var pm10C: String? = null
    var so2C: String? = null
    var no2C: String? = null
    var coC: String? = null
    var o3C: String? = null
}

class ForecastItem {
    var date: String? = null
    var value: Int = 0
}

class LiveIndexGroup {
    val value: List<LiveIndex>? = null
}

class LiveIndex {
    var code: Int = 0
    var name: String? = null
    var status: String? = null
    var desc: String? = null
}

/** The "hf" provider's data: current conditions and the daily forecast (temperatures in °F) */
class ForecastData {
    var currentconditions: List<CurrentCondition>? = null
    var forecastsDaily: DailyForecastResponse? = null
}

class CurrentCondition {
    var weatherIcon: Int? = null
    var weatherText: String? = null
    var localObservationDateTime: String? = null
    var temperature: Temperature? = null

    class Temperature {
        var metric: Value? = null
    }

    class Value {
        var value: Double? = null
    }
}

class DailyForecastResponse {
    var dailyForecasts: List<DailyForecastsBean>? = null

    class DailyForecastsBean {
        var date: String? = null
        var sun: Sun? = null
        var day: Part? = null
        var night: Part? = null
        var temperature: Range? = null
    }

    class Sun {
        var rise: String? = null
        var set: String? = null
    }

    class Part {
        var icon: Int? = null
        var iconPhrase: String? = null
    }

    class Range {
        var minimum: Degrees? = null
        var maximum: Degrees? = null
    }

    class Degrees {
        var value: Double = 0.0
    }
}
