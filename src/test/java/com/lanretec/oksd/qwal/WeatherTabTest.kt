package com.lanretec.oksd.qwal

import testing.laidOut
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.city.data.CityManager
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.LocalServerRule
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class WeatherTabTest {
    @get:Rule
    val server = LocalServerRule()

    private fun page(tab: WeatherFragment2, index: Int) =
        tab.childFragmentManager.fragments.filterIsInstance<WeatherFragment>().first { it.cityInfo?.cityId == CityManager.cityManagerList[index].cityId }

    @Test
    fun eachChosenCityHasAPageWithItsWeather() {
        chooseCities("北京市" to "110100", "深圳市" to "440300")
        val (main, tab) = openWeatherTab()
        assertEquals("北京市", main.findViewById<TextView>(R.id.tvHeadAddress).text)

        val beijing = page(tab, 0).requireView()
        waitFor { beijing.findViewById<TextView>(R.id.tv_temp).text == "3°" }
        assertEquals("多云", beijing.findViewById<TextView>(R.id.tv_condition).text)
        assertEquals(3, beijing.findViewById<RecyclerView>(R.id.rv_hourly).adapter!!.itemCount)
        val daily = beijing.findViewById<RecyclerView>(R.id.rv_daily).laidOut()
        assertEquals(8, daily.adapter!!.itemCount)
        assertEquals("今天", daily.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.unwhitened).text)
        assertEquals("-4~6°", daily.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.floodgate).text)
    }

    /** The "hf" answer: °F converted, the day's minimum and maximum each in its place */
    @Test
    fun hfAnswerShowsItsRangeInCelsius() {
        chooseCities("深圳市" to "440300")
        val (_, tab) = openWeatherTab()
        val shenzhen = page(tab, 0).requireView()
        waitFor { shenzhen.findViewById<TextView>(R.id.tv_temp).text == "22°" }
        val daily = shenzhen.findViewById<RecyclerView>(R.id.rv_daily).laidOut()
        assertEquals("15~25°", daily.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.floodgate).text)
        assertEquals("16～26°", app.city.data.WeatherInfoMapper.forecasts!![0].temp)
        assertEquals("15~25°", CityManager.cityManagerList[0].weatherRange)
    }
}
