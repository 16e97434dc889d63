package app.calendar.lunar.core.util

import android.icu.util.ChineseCalendar
import java.util.GregorianCalendar

/** The Chinese lunar date of a day */
object LunarDateUtils {
    private val months = arrayOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
    private val tens = arrayOf("初", "十", "廿", "三")
    private val units = arrayOf("十", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /** The lunar month ("八月", "闰四月") and day ("初五") of the given Gregorian year, month (1-12) and day */
    fun getLunarDate(year: Int, month: Int, day: Int): Array<String> {
        val lunar = ChineseCalendar()
        lunar.timeInMillis = GregorianCalendar(year, month - 1, day).timeInMillis
        val leap = if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        val d = lunar.get(ChineseCalendar.DAY_OF_MONTH)
        val dayName = when (d) {
            10 -> "初十"
            20 -> "二十"
            30 -> "三十"
            else -> tens[d / 10] + units[d % 10]
        }
        return arrayOf(leap + months[lunar.get(ChineseCalendar.MONTH)] + "月", dayName)
    }
}
