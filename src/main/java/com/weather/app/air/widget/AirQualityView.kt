package com.weather.app.air.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.city.data.WeatherInfoMapper

/** The AQI gauge of the air page: an arc filled to the AQI (0..500) in its level's colour */
class AirQualityView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var progress = 0f
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 16f }

    fun setProgress(value: Float, type: Int) {
        progress = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = WeatherInfoMapper.aqiColor(progress.toInt())
        val rect = RectF(16f, 16f, width - 16f, height - 16f)
        canvas.drawArc(rect, 135f, 270f * (progress.coerceIn(0f, 500f) / 500f), false, paint)
    }
}
