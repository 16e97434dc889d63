/*
 * Mutable holder of battery and charging state, filled field by field after construction.
 */
package com.obvivik.weather

class BatteryInfo {
    var isConnected: Boolean = false
    var conncectType: Int = 0
    var percent: Int = 0
    var batteryHealth: Int = 0
    var batteryTem: String? = null
    var technology: String? = null
    var batteryVoltage: String? = null
    var status: Int = 0
    var batteryPercent: String? = null


    constructor() {}

    constructor(isConnected: Boolean) {
        this.isConnected = isConnected
    }

    /**
     * Constructors set only the connection fields, so every other property keeps its default of 0
     * or null.
     */
    constructor(connected: Boolean, connectType: Int) {
        isConnected = connected
        conncectType = connectType
    }
}
