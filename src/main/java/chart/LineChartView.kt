package chart

import android.content.Context
import android.util.AttributeSet
import com.data.model.weather.DailyForecast
import com.github.mikephil.charting.charts.BarChart

/** The weather charts: the air page's AQI forecast bars, and the detail page's temperature and rain trends over days */
class LineChartView(context: Context, attrs: AttributeSet? = null) : BarChart(context, attrs) {
    var days: List<DailyForecast> = emptyList()
        private set

    fun setData(days: List<DailyForecast>) {
        this.days = days
        invalidate()
    }
}
