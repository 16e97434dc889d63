package com.lanretec.oksd.qwal

import testing.laidOut
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.LocalServerRule
import testing.next
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class WeatherScreensTest {
    @get:Rule
    val server = LocalServerRule()

    /** Beijing's page of the weather tab, its weather shown, and the screen that the given link opens */
    private inline fun <reified T : Activity> openFromPage(link: Int): T {
        chooseCities("北京市" to "110100")
        val (main, tab) = openWeatherTab()
        val page = tab.childFragmentManager.fragments.filterIsInstance<WeatherFragment>().single().requireView()
        waitFor { page.findViewById<TextView>(R.id.tv_temp).text == "3°" }
        page.findViewById<View>(link).performClick()
        return main.next()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun detailShowsTodayTheDaysTheLiveIndexAndItsDialog() {
        val detail = openFromPage<WeatherDetailActivity>(R.id.tv_detail)
        waitFor { detail.text(R.id.tv_condition) == "多云" }
        assertEquals("-4~6°", detail.text(R.id.tv_temp))
        assertEquals("弱", detail.text(R.id.tv_uvi))
        assertEquals("冬月初二", detail.text(R.id.tv_lunarDay))
        assertEquals("2天有雨", detail.text(R.id.tv_sumday_rain))
        assertEquals(8, detail.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        val index = detail.findViewById<RecyclerView>(R.id.rcv_live_index).laidOut()
        index.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("紫外线：弱", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun detailTrendChartsDrawEachDaysHighAndLowAsLines() {
        val detail = openFromPage<WeatherDetailActivity>(R.id.tv_detail)
        waitFor { detail.text(R.id.tv_condition) == "多云" }
        for (id in listOf(R.id.linechartview, R.id.linechartrainview)) {
            val chart = detail.findViewById<chart.LineChartView>(id)
            var lines = 0
            chart.layout(0, 0, 800, 300)
            chart.draw(object : Canvas() {
                override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) { lines++ }
            })
            assertEquals(2 * 7, lines)
        }
    }

    @Test
    fun airQualityShowsTheIndexAndPollutants() {
        val air = openFromPage<AirQualityActivity>(R.id.tv_air)
        waitFor { air.text(R.id.tv_count) == "45" }
        assertEquals("优", air.text(R.id.tv_type))
        val rows = air.findViewById<RecyclerView>(R.id.rcv_quality_parameter).adapter!!
        assertEquals(6, rows.itemCount)
        val chart = air.findViewById<chart.LineChartView>(R.id.linechartview)
        assertEquals(listOf(45f, 80f, 120f, 70f), chart.data.dataSet.entries.map { it.y })
    }

    @Test
    fun rainLinkListsTheRainyDays() {
        val rain = openFromPage<RainListActivity>(R.id.tv_rain)
        val list = rain.findViewById<RecyclerView>(R.id.recyclerView).laidOut()
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("小雨", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_wind).text)
        assertEquals("北京市", rain.text(R.id.tv_title))
    }
}
