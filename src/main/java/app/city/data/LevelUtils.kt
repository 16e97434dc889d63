/*
 * Maps air-quality level names to a display color and to icon and label drawables, and buckets a
 * numeric value into a thirteen-step index from 0 to 12.
 */
package app.city.data

import android.graphics.Color
import com.ys.clear.yjwjgl.R

/**
 * Any unmatched level string, including empty, gets a separate dark color not used by the six
 * named levels.
 */
fun getLevelColor(level: String) = when (level) {
    "优" -> Color.parseColor("#11D593")
    "良" -> Color.parseColor("#F8C900")
    "中度污染" -> Color.parseColor("#FF524F")
    "轻度污染" -> Color.parseColor("#FF911E")
    "重度污染" -> Color.parseColor("#A053B1")
    "严重污染" -> Color.parseColor("#AF2F58")
    else -> Color.parseColor("#812525")
}

/**
 * Unmatched level strings reuse the most severe icon.
 */
fun getLevelIconRes(level: String) = when (level) {
    "优" -> R.mipmap.aqi_you
    "良" -> R.mipmap.aqi_liang
    "轻度污染" -> R.mipmap.aqi_qingdu
    "中度污染" -> R.mipmap.aqi_zhongdu
    "重度污染" -> R.mipmap.aqi_zhongdu_heavy
    "严重污染" -> R.mipmap.aqi_yanzhong
    else -> R.mipmap.aqi_yanzhong
}

/**
 * Unmatched level strings reuse the most severe label image, as in getLevelIconRes.
 */
fun getLevelTextRes(level: String) = when (level) {
    "优" -> R.mipmap.level_you
    "良" -> R.mipmap.level_liang
    "轻度污染" -> R.mipmap.level_qingdu
    "中度污染" -> R.mipmap.level_zhongdu
    "重度污染" -> R.mipmap.level_zhongdu_heavy
    "严重污染" -> R.mipmap.level_yanzhong
    else -> R.mipmap.level_yanzhong
}

/**
 * Values at or below 0 give 0 and values from 117 up give 12; for example, 30 falls in 29..38 and
 * yields 5.
 */
fun getLevelIndex(aqi: Int) = when (aqi) {
    in Int.MIN_VALUE..0 -> 0
    in 1..5 -> 1
    in 6..11 -> 2
    in 12..19 -> 3
    in 20..28 -> 4
    in 29..38 -> 5
    in 39..49 -> 6
    in 50..61 -> 7
    in 62..74 -> 8
    in 75..88-> 9
    in 89..102 -> 10
    in 103..116-> 11
    else -> if (aqi >= 117) 12 else 3
}
