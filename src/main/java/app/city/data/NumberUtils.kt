package app.city.data

import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {
    /** The value rounded half up to the given number of decimals */
    fun round(value: Int, scale: Int): Double = BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toDouble()

    fun roundTo(value: Double, scale: Int): Double = BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toDouble()

    /** a / b rounded half up to the given number of decimals */
    fun divide(a: Float, b: Float, scale: Int): Double =
        BigDecimal(a.toString()).divide(BigDecimal(b.toString()), scale, RoundingMode.HALF_UP).toDouble()
}
