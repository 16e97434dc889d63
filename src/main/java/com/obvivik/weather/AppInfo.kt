/*
 * Describes one entry by its label, package name and icon, with a selection flag.
 */
package com.obvivik.weather

import android.graphics.drawable.Drawable

/**
 * isSelect defaults to true, so new entries start selected.
 */
data class AppInfo(var label: String? = null,var package_name: String? = null,
                   var icon: Drawable? = null,var isSelect: Boolean = true) {

    override fun toString(): String {
        return "SPWOS(label=$label, package_name=$package_name, icon=$icon, isSelect=$isSelect)"
    }
}
