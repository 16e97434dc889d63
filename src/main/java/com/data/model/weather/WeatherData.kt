package com.data.model.weather

/** Answer of weather/getWeather.json */
class WeatherData
