package com.lanretec.oksd.battery

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A level filled from the bottom up to value of maxValue */
class WaveProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GREEN }
    var value = 0f
        set(value) {
            field = value
            invalidate()
        }
    var maxValue = 100f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        if (maxValue <= 0f) return
        val top = height * (1 - (value / maxValue).coerceIn(0f, 1f))
        canvas.drawRect(0f, top, width.toFloat(), height.toFloat(), paint)
    }
}
