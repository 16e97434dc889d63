/*
 * Mutable snapshot of the current weather at one address.
 */
package com.obvivik.weather

class ConditionBean {
    /**
     * These string fields start as empty strings rather than null, though null can still be
     * assigned.
     */
    var address: String? = ""
    var weatherIcon: Int =0
    var temp: String? = ""
    var weatherText: String? = ""
    var time: String? = ""
    var isLocation: Boolean? = false

    override fun toString(): String {
        return "ConditionBean(address=$address, weatherIcon=$weatherIcon, temp=$temp, weatherText=$weatherText, time=$time)"
    }
}
