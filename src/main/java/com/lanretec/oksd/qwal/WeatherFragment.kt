package com.lanretec.oksd.qwal

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.city.data.WeatherInfoMapper
import app.city.data.CityManager
import app.city.data.ClickHelper
import app.city.data.LunarDateUtils
import com.app.adapter.DayWeatherAdapter
import com.core.weather.AddressManagerBean as City
import com.data.model.weather.DailyForecast
import com.data.model.weather.WeatherData
import com.jalmefen.cvfd.HourlyWeatherAdapter
import com.lanretec.oksd.qwal.cxzx.CityManageActivity
import com.lanretec.oksd.xcsd.LazyFragment
import com.obvivik.weather.DayWeather
import com.obvivik.weather.HourlyForecast
import com.weather.repository.WeatherRepository
import com.ys.clear.yjwjgl.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.concurrent.atomic.AtomicReference

/**
 * One city's page of the weather tab: its current condition, hourly strip and daily forecast, asked from the
 * weather server by province/city/area. Opens the detail, air quality, rainy days and city management screens.
 */
class WeatherFragment : LazyFragment() {
    var cityInfo: City? = null
    private lateinit var viewModel: WeatherRepository
    private val hourlyAdapter = HourlyWeatherAdapter()
    private val dayAdapter = DayWeatherAdapter()
    private val backFlag = AtomicReference<Int?>(1)
    private val dailyList = AtomicReference<MutableList<DailyForecast>?>(mutableListOf())

    override fun getLayoutId() = R.layout.fragment_weather

    override fun initData() {
        cityInfo = arguments?.getSerializable("city") as City?
        viewModel = getViewModel()
        viewModel.weatherLiveData.observe(this, Observer { showWeather(it) })
    }

    override fun initView() {
        view<RecyclerView>(R.id.rv_hourly).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        view<RecyclerView>(R.id.rv_hourly).adapter = hourlyAdapter
        view<RecyclerView>(R.id.rv_daily).layoutManager = LinearLayoutManager(context)
        view<RecyclerView>(R.id.rv_daily).adapter = dayAdapter
        ClickHelper.bindClick(view(R.id.tv_detail), open(WeatherDetailActivity::class.java))
        ClickHelper.bindClick(view(R.id.tv_air), open(AirQualityActivity::class.java))
        ClickHelper.bindClick(view(R.id.tv_rain), RainLaunchTask(this, backFlag, dailyList))
        ClickHelper.bindClick(view(R.id.tv_manage), open(CityManageActivity::class.java))
        val city = cityInfo ?: return
        viewModel.getWeatherInfo(
            mutableMapOf("Content-Type" to "application/x-www-form-urlencoded"),
            mutableMapOf("province" to (city.province ?: ""), "city" to (city.city ?: ""), "area" to (city.district ?: ""))
        )
    }

    private fun <T : android.view.View> view(id: Int): T = requireView().findViewById(id)

    private fun open(screen: Class<*>) = object : ClickHelper.Action {
        override fun onClick() {
            startActivity(Intent(requireContext(), screen).putExtra("city", cityInfo))
        }
    }

    private fun showWeather(data: Any?) {
        val city = cityInfo ?: return
        if (data !is WeatherData) {
            view<TextView>(R.id.tv_condition).text = "服务异常，请稍后重试"
            return
        }
        WeatherInfoMapper.saveWeatherData(data, city.address, city.isLocation)
        val condition = WeatherInfoMapper.condition ?: return
        view<TextView>(R.id.tv_temp).text = condition.temp
        view<TextView>(R.id.tv_condition).text = condition.weatherText
        view<TextView>(R.id.tv_update_time).text = condition.time
        view<ImageView>(R.id.iv_weather).setImageResource(condition.weatherIcon)
        val days = ArrayList<DayWeather>()
        val hours = ArrayList<HourlyForecast>()
        val moji = data.mojiData
        val hf = data.hfData
        if (data.weatherProvider == "moji" && moji != null) {
            city.type = 2
            city.iconId = moji.condition?.icon?.toIntOrNull() ?: 0
            city.airQuality = moji.aqi?.value?.toIntOrNull() ?: 0
            moji.hourly?.forEach {
                hours.add(HourlyForecast(it.hour, it.condition, it.iconDay, it.temp?.toDoubleOrNull() ?: 0.0, it.windDir, it.windlevel, 2))
            }
            moji.forecast?.sorted()?.forEach {
                days.add(DayWeather().apply {
                    time = it.predictDate
                    weekDay = LunarDateUtils.getChineseWeekdayOf(it.predictDate)
                    weatherText1 = it.conditionDay
                    tempDay = it.tempDay?.toIntOrNull() ?: 0
                    tempNight = it.tempNight?.toIntOrNull() ?: 0
                    iconDay = it.conditionIdDay?.toIntOrNull() ?: 0
                    type = 2
                })
            }
            dailyList.set(moji.forecast?.sorted()?.filter { it.conditionDay?.contains("雨") == true }?.toMutableList())
        } else if (data.weatherProvider == "hf" && hf != null) {
            city.type = 1
            city.iconId = hf.currentconditions?.firstOrNull()?.weatherIcon ?: 0
            hf.forecastsDaily?.dailyForecasts?.forEach {
                days.add(DayWeather().apply {
                    time = it.date
                    weekDay = LunarDateUtils.getChineseWeekdayOf(it.date)
                    weatherText1 = it.day?.iconPhrase
                    tempDay = ((it.temperature!!.maximum!!.value - 32) / 1.8).toInt()
                    tempNight = ((it.temperature!!.minimum!!.value - 32) / 1.8).toInt()
                    iconDay = it.day?.icon ?: 0
                    type = 1
                })
            }
        }
        hourlyAdapter.setList(hours)
        dayAdapter.setList(days)
        val today = days.getOrNull(if (city.type == 2) 1 else 0)
        city.weatherStatus = condition.weatherText
        city.tem = condition.temp?.removeSuffix("°")
        city.weatherRange = today?.let { "${minOf(it.tempNight, it.tempDay)}~${maxOf(it.tempNight, it.tempDay)}°" }
        CityManager.setCurrentCity(city, false)
    }

    companion object FACTORY {
        fun newInstance(type: Int, city: City): WeatherFragment = WeatherFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
                putSerializable("city", city)
            }
        }
    }
}
