package com.vbgf.bbvc

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/** Builds a TextView's text from pieces, each piece in its own colour */
class SpanBuilder private constructor(private val view: TextView) {
    private val text = SpannableStringBuilder()
    private var start = 0

    fun append(s: CharSequence) = apply {
        start = text.length
        text.append(s)
    }

    fun setForegroundColor(color: Int) = apply {
        text.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun create() {
        view.text = text
    }

    companion object {
        @JvmStatic
        fun with(view: TextView) = SpanBuilder(view)
    }
}
