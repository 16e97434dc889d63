package chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.data.model.weather.DailyForecast
import com.github.mikephil.charting.charts.BarChart

/** The weather charts: the air page's AQI forecast bars, and the detail page's temperature and rain trends over days */
class LineChartView(context: Context, attrs: AttributeSet? = null) : BarChart(context, attrs) {
    var days: List<DailyForecast> = emptyList()
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    fun setData(days: List<DailyForecast>) {
        this.days = days
        invalidate()
    }

    /** Each day's high (red) and low (blue) temperature as lines over the days */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (days.isEmpty()) return
        val highs = days.map { maxOf(it.tempDay!!.toFloat(), it.tempNight!!.toFloat()) }
        val lows = days.map { minOf(it.tempDay!!.toFloat(), it.tempNight!!.toFloat()) }
        val top = highs.max()
        val scale = (height - 2 * paint.strokeWidth) / maxOf(top - lows.min(), 1f)
        val step = width / (days.size - 1f)
        for ((temps, color) in listOf(highs to Color.RED, lows to Color.BLUE)) {
            paint.color = color
            for (i in 1 until temps.size) {
                canvas.drawLine((i - 1) * step, paint.strokeWidth + (top - temps[i - 1]) * scale, i * step, paint.strokeWidth + (top - temps[i]) * scale, paint)
            }
        }
    }
}
