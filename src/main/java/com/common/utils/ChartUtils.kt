package com.common.utils

import com.github.mikephil.charting.formatter.ValueFormatter

/** Chart helpers */
object ChartUtils {
    /** Bar labels as whole numbers, shifted by the offset */
    fun valueFormatter(offset: Float) = object : ValueFormatter() {
        override fun getFormattedValue(value: Float): String = (value + offset).toInt().toString()
    }
}
