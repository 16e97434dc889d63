/*
 * Turns text into pinyin through one shared buffer, and picks out an upper-cased Latin first
 * letter.
 */
package app.city.data

import android.text.TextUtils
import app.common.pinyin.data.PinyinHelper
import java.util.Locale
import java.util.regex.Pattern

object PinyinUtils {
    /**
     * One buffer is shared by every toPinyin call, so it is cleared first to stop earlier text
     * from staying in the result.
     */
    @JvmField
    var sb = StringBuffer()

    fun toPinyin(s: String): String {
        sb.setLength(0)
        sb.append(PinyinHelper.convert(s, ""))
        return sb.toString()
    }

    // Upper-cased first character when it is a Latin letter, otherwise an empty string.
    fun firstLetter(s: String?): String {
        if (s == null || TextUtils.isEmpty(s)) return ""
        val result = s.substring(0, 1)
        // The pattern only ever sees one character, so "beijing" gives "B" and "1st" gives "".
        val pattern = Pattern.compile("^[A-Za-z]+$")
        return if (pattern.matcher(result).matches()) {
            result.toUpperCase(Locale.getDefault())
        } else ""
    }
}
