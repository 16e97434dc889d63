package com.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that shows progressValue out of maxValue */
class CircleProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var maxValue = 100f
    private var progressValue = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12f
    }

    fun setMaxValue(max: Float) {
        maxValue = max
        invalidate()
    }

    fun setProgressValue(value: Int) {
        progressValue = value.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val rect = RectF(paint.strokeWidth, paint.strokeWidth, width - paint.strokeWidth, height - paint.strokeWidth)
        paint.color = Color.LTGRAY
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = Color.parseColor("#F4422E")
        if (maxValue > 0) canvas.drawArc(rect, -90f, 360f * progressValue / maxValue, false, paint)
    }
}
