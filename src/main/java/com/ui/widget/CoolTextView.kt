package com.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A TextView that counts from one number to another over its duration, with a postfix, and then tells its end listener
 */
class CoolTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var duration = 2000L
    private var postfix = ""
    private var onEnd: (() -> Unit)? = null

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setPostfixString(postfix: String) {
        this.postfix = postfix
    }

    fun setOnEndLisenter(listener: () -> Unit) {
        onEnd = listener
    }

    /** Starts counting from [from] to [to] */
    fun setRange(from: String, to: String) {
        val start = BigDecimal(from)
        val end = BigDecimal(to)
        val scale = maxOf(start.scale(), end.scale())
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = this@CoolTextView.duration
            addUpdateListener {
                val value = start + (end - start) * BigDecimal(it.animatedFraction.toDouble())
                text = value.setScale(scale, RoundingMode.HALF_UP).toPlainString() + postfix
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd?.invoke()
                }
            })
            start()
        }
    }
}
