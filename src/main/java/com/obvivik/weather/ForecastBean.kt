/*
 * Mutable forecast entry of icon, time and temperature, and its text fields start as empty
 * strings.
 */
package com.obvivik.weather

class ForecastBean {
    var weatherIcon: Int = 0
    var time: String? = ""
    var temp: String? = ""

    override fun toString(): String {
        return "ForecastBean(weatherIcon=$weatherIcon, time=$time, temp=$temp)"
    }
}
