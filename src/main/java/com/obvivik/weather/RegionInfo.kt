/*
 * Mutable region record of province, city, district, code and state, all nullable.
 */
package com.obvivik.weather

class RegionInfo {
    var city: String? = null
    var district: String? = null
    var province: String? = null
    var code: String? = null
    var state: Int? = 0
}
