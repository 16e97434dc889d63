package app.common.pinyin.data

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.PinyinHelper as Pinyin4j

/** Chinese text to upper-case pinyin without tones (pinyin4j), syllables joined by the separator */
object PinyinHelper {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.UPPERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    fun convert(text: String, separator: String): String =
        text.map { Pinyin4j.toHanyuPinyinStringArray(it, format)?.firstOrNull() ?: it.toString() }.joinToString(separator)
}
