/*
 * Shows air-quality detail for the city passed in the "city" intent extra. When the network is
 * available, refreshPage titles the page with the district, city or province and asks the view
 * model for weather data. The observer in initData takes a WeatherData whose provider is "moji",
 * stores its AQI and forecast list in the shared fields, and calls updateAqiViews. That method
 * draws the gauge, the level text, the background, six pollutant rows and a bar chart of forecast
 * AQI. The query button sends the title through a separate API call in a main-thread coroutine and
 * fills the city comparison panel.
 */
package com.lanretec.oksd.qwal

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import chart.LineChartView
import app.util2.loadGGNative
import app.city.data.WeatherInfoMapper
import com.common.utils.ChartUtils
import app.city.data.ClickHelper
import app.city.data.isNetworkAvailable
import app.city.data.LunarDateUtils
import app.city.data.ToastUtils
import com.core.weather.AddressManagerBean as CityInfo
import com.obvivik.weather.StatusItem as PollutantItem
import com.data.model.weather.AirQualityData
import com.data.model.weather.ForecastItem
import com.data.model.weather.WeatherData
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.gyf.immersionbar.ImmersionBar
import app.api.base.MusicItem
import com.jalmefen.cvfd.AirQualityAdapter
import com.weather.repository.WeatherRepository
import com.weather.app.air.widget.AirQualityView
import com.lanretec.oksd.xcsd.ViewModelActivity
import com.ys.clear.yjwjgl.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 空气质量详情
 */
class AirQualityActivity : ViewModelActivity<WeatherRepository>() {
    /**
     * Read from the intent in initViews. If it is null, refreshPage returns before requesting
     * data, so requestLocationAir's non-null assertions are only reached after this check.
     */
    private var city: CityInfo? = null

    /**
     * Replaced on each moji response and read only by updateAqiViews; when it is null, no gauge,
     * text or pollutant rows are updated.
     */
    private var airData: AirQualityData? = null

    /**
     * Cleared and rebuilt on every updateAqiViews call, then handed to a fresh adapter, so rows
     * never pile up across responses.
     */
    private val pollutants = ArrayList<PollutantItem>()

    /**
     * Refilled by the observer from aqiForecast. updateAqiViews removes its first element before
     * charting, so the chart shows every entry except the first.
     */
    private var forecasts: MutableList<ForecastItem> = ArrayList()

    override fun createViewModel(): WeatherRepository {
        return getViewModel<WeatherRepository>()
    }

    public override fun getLayoutId(): Int {
        return R.layout.activity_air_quality
    }

    public override fun initListeners() {
    }

    /**
     * Runs the setup in a fixed order: the native content goes into its container, the city is
     * read, and only then is refreshPage called, because refreshPage depends on city.
     */
    public override fun initViews(savedInstanceState: Bundle?) {
        val flAContainer = findViewById<FrameLayout>(R.id.fl_a_container)
        loadGGNative(flAContainer)
        city = intent.getSerializableExtra("city") as CityInfo?
        (findViewById<View>(R.id.view_air_quality) as AirQualityView).setProgress(30f, 0)
        ImmersionBar.with(this@AirQualityActivity).titleBar(R.id.air_title_bar).init()
        findViewById<TextView>(R.id.tv_count).setOnClickListener { }
        refreshPage()
        ClickHelper.bindClick(findViewById<ImageView>(R.id.iv_back), object : ClickHelper.Action {
            override fun onClick() {
                finish()
            }
        })
        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_query), object : ClickHelper.Action {
            override fun onClick() {
                // Queries using whatever the title currently shows, which refreshPage set to the
                // district, city or province name.
                queryAir(findViewById<TextView>(R.id.tv_title).text.toString())
            }
        })
    }

    /**
     * Shows either the scroll content or the network-failure layout, never both, and only requests
     * data when online with a known city.
     */
    fun refreshPage() {
        //判断网络是否可用
        if (isNetworkAvailable()) {
            if (city == null) {
                return
            }
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            // Fallback order is district, then city, then province. TextUtils.isEmpty treats null
            // as empty. For example, an empty district with city "X" gives "X", and all three null
            // gives "".
            tvTitle.text = (if (!TextUtils.isEmpty(city!!.district)) city!!.district else (if (!TextUtils.isEmpty(city!!.city)) city!!.city else city!!.province ?: ""))

            findViewById<View>(R.id.sv_content).visibility = View.VISIBLE
            findViewById<View>(R.id.rl_network_fail).visibility = View.GONE
            requestLocationAir()
        } else {
            findViewById<View>(R.id.sv_content).visibility = View.GONE
            findViewById<View>(R.id.rl_network_fail).visibility = View.VISIBLE
            ToastUtils.showShort("网络不可用")
        }
    }

    public override fun initData() {
        // The live data carries Any?. Null is ignored. An Exception shows a toast. WeatherData is
        // dispatched by provider: "hf" does nothing, "moji" updates the page, and any other
        // provider or type is dropped. Exceptions thrown during the update, such as number parsing
        // in updateAqiViews, are caught and reported with the same toast.
        viewModel.weatherLiveData.observe(this, Observer<Any?> { obj ->
            if (obj == null) {
                return@Observer
            }
            try {
                if (obj is Exception) {
                    ToastUtils.showShort("服务异常，请稍后重试")
                    return@Observer
                } else if (obj is WeatherData) {
                    val provider = obj.weatherProvider
                    if (provider != null) {
                        when (provider) {
                            "hf" -> {
                            }

                            "moji" -> {
                                // Without mojiData the previous forecasts and airData stay as they
                                // were.
                                if (obj.mojiData == null) return@Observer
                                forecasts.clear()
                                // A null aqiForecast leaves forecasts empty after the clear, so
                                // updateAqiViews skips the chart.
                                obj.mojiData?.aqiForecast?.let { forecasts.addAll(it) }
                                this.airData = obj.mojiData?.aqi
                                updateAqiViews()
                            }
                        }
                    }
                    return@Observer
                } else {
                    return@Observer
                }
            } catch (e: Exception) {
                ToastUtils.showShort("服务异常，请稍后重试")
            }
        })
    }

    /**
     * 根据空气质量值选择对应的背景图片
     */
    fun setAirBackground(airQualityValue: Int) {
        // The first branch also catches negative values. For example, 120 gives air_bg_2, 300
        // gives air_bg_4 and 301 gives air_bg_5.
        val imageResourceId = when {
            airQualityValue <= 50 -> {
                R.mipmap.air_bg_0
            }

            airQualityValue in 51..100 -> {
                R.mipmap.air_bg_1
            }

            airQualityValue in 101..150 -> {
                R.mipmap.air_bg_2
            }

            airQualityValue in 151..200 -> {
                R.mipmap.air_bg_3
            }

            airQualityValue in 201..300 -> {
                R.mipmap.air_bg_4
            }

            else -> {
                R.mipmap.air_bg_5
            }
        }
        findViewById<ImageView>(R.id.iv_bg_air_top).setImageResource(imageResourceId)
    }

    /**
     * 更新ui
     */
    private fun updateAqiViews() {
        pollutants.clear()
        if (this.airData != null) {
            // The gauge is moved only when value is non-null. A non-numeric string throws here,
            // which the observer's catch turns into a toast.
            if (this.airData!!.value != null) (findViewById<View>(R.id.view_air_quality) as AirQualityView).setProgress(
                airData!!.value!!.toFloat(),
                0
            )
            findViewById<TextView>(R.id.tv_count).setText(airData!!.value)
            // An empty or null value maps to level 0. A non-empty value goes through toInt, so a
            // decimal string such as "45.5" throws instead of being truncated.
            findViewById<TextView>(R.id.tv_type).setText(
                WeatherInfoMapper.aqiLevelName(
                    (if (TextUtils.isEmpty(
                            airData!!.value
                        )
                    ) 0 else airData!!.value!!.toInt())
                )
            )
            // Uses the same integer as the level text, so background and label always agree.
            setAirBackground(
                (if (TextUtils.isEmpty(airData!!.value)) 0 else airData!!.value!!.toInt())
            )
            val pm25Level = WeatherInfoMapper.pm25LevelName(
                (if (TextUtils.isEmpty(airData!!.pm25C)) 0 else airData!!.pm25C!!.toDouble()
                    .toInt())
            )
            // Rows are added in a fixed order (PM2.5, PM10, SO2, NO2, O3, CO), which is the order
            // the adapter displays.
            pollutants.add(
                PollutantItem(
                    "PM2.5", "细颗粒物", (if (TextUtils.isEmpty(airData!!.pm25C)) 0 else airData!!.pm25C!!.toDouble().toInt()), pm25Level
                )
            )

            val pm10Level = WeatherInfoMapper.pm10LevelName(
                (if (TextUtils.isEmpty(airData!!.pm10C)) 0 else airData!!.pm10C!!.toDouble()
                    .toInt())
            )
            pollutants.add(
                PollutantItem(
                    "PM10", "粗颗粒物", (if (TextUtils.isEmpty(airData!!.pm10C)) 0 else airData!!.pm10C!!.toDouble().toInt()), pm10Level
                )
            )

            val so2Level = WeatherInfoMapper.so2LevelName(
                (if (TextUtils.isEmpty(airData!!.so2C)) 0 else airData!!.so2C!!.toDouble().toInt())
            )
            pollutants.add(
                PollutantItem(
                    "SO2", "二氧化硫", (if (TextUtils.isEmpty(airData!!.so2C)) 0 else airData!!.so2C!!.toDouble().toInt()), so2Level
                )
            )

            val no2Level = WeatherInfoMapper.no2LevelName(
                (if (TextUtils.isEmpty(airData!!.no2C)) 0 else airData!!.no2C!!.toDouble().toInt())
            )
            pollutants.add(
                PollutantItem(
                    "NO2", "二氧化氮", (if (TextUtils.isEmpty(airData!!.no2C)) 0 else airData!!.no2C!!.toDouble().toInt()), no2Level
                )
            )

            val oLevel = WeatherInfoMapper.ozoneLevelName(
                (if (TextUtils.isEmpty(airData!!.o3C)) 0 else airData!!.o3C!!.toDouble().toInt())
            )
            pollutants.add(
                PollutantItem(
                    "O3", "臭氧", (if (TextUtils.isEmpty(airData!!.o3C)) 0 else airData!!.o3C!!.toDouble().toInt()), oLevel
                )
            )

            val coLevel =
                WeatherInfoMapper.coLevelName((if (TextUtils.isEmpty(airData!!.coC)) 0 else airData!!.coC!!.toDouble().toInt()))
            pollutants.add(
                PollutantItem(
                    "CO", "一氧化碳", (if (TextUtils.isEmpty(airData!!.coC)) 0 else airData!!.coC!!.toDouble()
                        .toInt()), coLevel
                )
            )
        }


        // The chart is configured only when forecasts exist, so with an empty list it keeps
        // whatever it showed before.
        if (forecasts.isNotEmpty()) {
            // Drops the first forecast. Six entries become five bars at x = 0 to 4, and the date
            // labels below use the same shortened list.
            forecasts.removeAt(0)
            val chart = findViewById<LineChartView>(R.id.linechartview)
            chart.setNoDataText("没有数据哦")
            chart.setScaleEnabled(false)
            chart.setDoubleTapToZoomEnabled(false)
            chart.setExtraOffsets(0f, 0f, 0f, 20f)
            chart.getXAxis().setDrawGridLines(false)
            chart.getDescription().setEnabled(false)
            chart.getLegend().setEnabled(false)
            chart.animateXY(2500, 2500)
            //设置x轴
            val xAxis = chart.getXAxis()
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM) //底部显示
            xAxis.axisMinimum = 0f
            xAxis.axisMaximum = forecasts.size.toFloat()
            chart.setVisibleXRange(0f, forecasts.size.toFloat())
            xAxis.labelCount = forecasts.size
            // These bounds replace the two set just above. With 5 bars the axis runs from -0.5 to
            // 4.5, so each bar is centred on its integer index with half a unit of margin at each
            // end.
            xAxis.axisMinimum = -0.5f
            xAxis.axisMaximum = forecasts.size - 0.5f
            xAxis.granularity = 1f
            xAxis.textSize = 11f
            xAxis.setTextColor(Color.parseColor("#B3B3B3"))
            // Maps an x position to its forecast date, rewriting yyyy-MM-dd as MM/dd. Positions at
            // or past the list size get an empty label.
            xAxis.setValueFormatter(object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = value.toInt()
                    if (index < forecasts.size) {
                        val data = LunarDateUtils.parseDate(forecasts[index].date, "yyyy-MM-dd")
                        return LunarDateUtils.formatDate(data, "MM/dd")
                    } else {
                        return ""
                    }
                }
            })
            xAxis.labelRotationAngle = 5f
            //右侧Y轴
            val yAxis2 = chart.getAxisRight()
            yAxis2.setEnabled(false)
            //左侧Y轴
            val yAxis = chart.getAxisLeft()
            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            yAxis.setDrawGridLines(false)
            // The y range is fixed at 0 to 500 whatever the forecast values are, so bar heights
            // are comparable between cities.
            yAxis.axisMaximum = 500f
            yAxis.axisMinimum = 0f
            yAxis.textSize = 11f
            yAxis.setTextColor(Color.parseColor("#B3B3B3"))
            val xAxisValue = ArrayList<BarEntry>()
            val color = ArrayList<Int>()
            // Each bar sits at its list index, with the AQI value as its height and a colour from
            // aqiColor. The value is also kept as a string in the entry's data.
            for (i in forecasts.indices) {
                val `val` = forecasts[i].value.toFloat()
                val info = BarEntry(i.toFloat(), `val`)
                info.data = forecasts[i].value.toString()
                xAxisValue.add(info)
                color.add(WeatherInfoMapper.aqiColor(forecasts[i].value))
            }
            val lineDataSets = BarDataSet(xAxisValue, "")
            lineDataSets.setValueTextColor(Color.parseColor("#333333"))
            lineDataSets.valueTextSize = 12f
            lineDataSets.colors = color
            lineDataSets.setDrawValues(true)
            lineDataSets.valueFormatter = ChartUtils.valueFormatter(0f)
            lineDataSets.highLightColor =
                Color.parseColor("#FFFFFF")
            val barData = BarData(lineDataSets)
            // Half of the one-unit spacing set by granularity, leaving equal gaps between bars.
            barData.barWidth = .5f
            chart.setData(barData)
            chart.invalidate()
        }
        // A new adapter is created on every update. If airData was null the list is empty and the
        // table shows no rows.
        val adapter = AirQualityAdapter()
        findViewById<RecyclerView>(R.id.rcv_quality_parameter).setAdapter(adapter)
        adapter.setList(this.pollutants)
        adapter.setOnItemChildClickListener { adapter, view, position ->

        }
    }

    /**
     * 查询该城市的空气质量
     * @param trim 城市名
     */
    private fun queryAir(trim: String) {
        val header: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        header["Content-Type"] = "application/x-www-form-urlencoded"
        val params: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        params["province"] = ""
        // Appends 市 unless the name already ends with it. For example, "杭州" becomes "杭州市" while
        // "杭州市" is sent unchanged. The unsuffixed name is what tv_city shows.
        val last = trim.substring(trim.length - 1, trim.length)
        if (last == "市") {
            params["city"] = trim
        } else {
            params["city"] = trim + "市"
        }
        params["area"] = ""
        // Runs on the main dispatcher so the views can be touched directly. Any exception,
        // including a missing aqi value hitting the non-null assertions below, is caught and
        // ignored, leaving the panel as it was.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = MusicItem(1).callback()
                val response = apiService.getWeather(params, header)
                // Only code 200 with data shows the panel. A successful response whose data is not
                // WeatherData does nothing and shows no toast.
                if (response.code == 200 && response.data != null) {
                    if (response.data is WeatherData) {
                        findViewById<LinearLayout>(R.id.ly_city_aq).setVisibility(View.VISIBLE)
                        val tvCity = findViewById<TextView>(R.id.tv_city)
                        tvCity.setText(trim)

                        val moji = (response.data as WeatherData).mojiData
                        // Both the advice text and its colour come from the same integer AQI,
                        // going through the level name to get the colour.
                        val cityAirInfo = WeatherInfoMapper.aqiAdvice(moji?.aqi?.value!!.toInt())
                        val cityAirIcon = WeatherInfoMapper.colorForLevelName(WeatherInfoMapper.aqiLevelName(moji?.aqi?.value!!.toInt()))
                        setTodayAir(cityAirInfo, cityAirIcon)

                        findViewById<TextView>(R.id.tv_sort_number).setText(moji?.aqi?.rank)
                        findViewById<TextView>(R.id.tv_today_air_value).setText(moji?.aqi?.value!!)
                    }
                } else {
                    ToastUtils.showShort("未查询到该城市空气质量数据")
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * todayAirImg is a colour int from colorForLevelName and is applied as text colour. Both
     * lookups return the same tv_today_air view.
     */
    private fun setTodayAir(todayAir: String, todayAirImg: Int) {
        val tvTodayAir = findViewById<TextView>(R.id.tv_today_air)
        tvTodayAir.text = todayAir
        //设置文字颜色
        val ivTodayAir = findViewById<TextView>(R.id.tv_today_air)
        ivTodayAir.setTextColor(todayAirImg)
    }

    /**
     * Sends province, city and area from city, with nulls turned into empty strings, as form
     * fields. The result is not returned here but arrives later through weatherLiveData, which
     * initData observes.
     */
    fun requestLocationAir() {
        val header: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        header["Content-Type"] = "application/x-www-form-urlencoded"
        val airPos: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        airPos["province"] = city!!.province ?: ""
        airPos["city"] = city!!.city ?: ""
        airPos["area"] = city!!.district ?: ""
        viewModel.getWeatherInfo(header, airPos)
    }
}
