package com.obvivik.weather

/** EventBus message of the weather pages: a city id and what happened (city_select, city_select_change, up, ...) */
class CitySelectEvent(val code: Int, val login: String)
