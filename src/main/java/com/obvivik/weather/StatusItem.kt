/*
 * Mutable entry of name, type, integer value and status text, all optional.
 */
package com.obvivik.weather

class StatusItem(var name: String? = null,var type: String?= null,
        var value: Int = 0,var status: String? = null)
