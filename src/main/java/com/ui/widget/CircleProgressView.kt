package com.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring: a background circle and an arc for the progress, 0 to the maximum value (100 unless set) */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    var progress = 0f
        private set
    private val backgroundPaint = ringPaint(Color.LTGRAY)
    private val progressPaint = ringPaint(Color.BLUE)
    private val oval = RectF()
    private var maxValue = 100f

    fun setBackgroundCircleColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setProgress(progress: Float, animate: Boolean) {
        if (!animate) {
            this.progress = progress
            invalidate()
            return
        }
        ValueAnimator.ofFloat(this.progress, progress).apply {
            duration = 1000
            addUpdateListener {
                this@CircleProgressView.progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun setMaxValue(max: Float) {
        maxValue = max
        invalidate()
    }

    fun setProgressValue(value: Int) {
        progress = value.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = backgroundPaint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(oval, 0f, 360f, false, backgroundPaint)
        canvas.drawArc(oval, -90f, 360f * progress.coerceIn(0f, maxValue) / maxValue, false, progressPaint)
    }

    private fun ringPaint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeWidth = 12f
    }
}
