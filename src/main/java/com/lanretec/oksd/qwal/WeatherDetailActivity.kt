/*
 * Shows a detailed weather screen for the city passed in the intent. It checks the network, asks
 * the repository view model for weather by province, city and district, and renders the result
 * when the observed live data emits. For the "moji" provider it fills the header from the forecast
 * entry at index 1 and the current conditions. It then passes the forecast list to the daily list,
 * the temperature-trend and rain-trend sections, the date header, the air-quality label and the
 * live-index grid. Tapping a day rewrites the header from that day, and city, weatherData and
 * indexItems are fields shared by these steps.
 */
package com.lanretec.oksd.qwal

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.loadGGNative
import app.util2.click
import app.calendar.lunar.core.util.LunarDateUtils
import app.ui.dialog.FeelingDialog as WeatherDialog
import app.city.data.ClickHelper
import app.city.data.LunarDateUtils as DateUtils2
import app.city.data.WeatherInfoMapper
import app.city.data.ToastUtils
import app.city.data.isNetworkAvailable
import com.core.weather.AddressManagerBean as CityInfo
import com.obvivik.weather.StatusEntry
import com.data.model.weather.DailyForecast
import com.data.model.weather.ForecastData
import com.data.model.weather.LiveIndex
import com.data.model.weather.MojiData
import com.data.model.weather.WeatherData
import com.lanretec.oksd.xcsd.ViewModelActivity
import com.jalmefen.cvfd.DailyForecastAdapter
import com.jalmefen.cvfd.StatusAdapter
import com.weather.repository.WeatherRepository
import com.ys.clear.yjwjgl.R
import kotlinx.android.synthetic.main.activity_weather.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class WeatherDetailActivity : ViewModelActivity<WeatherRepository>(){
    override fun getLayoutId(): Int {
        return R.layout.activity_weather
    }
    /**
     * Read from the "city" extra in initViews; while it is null, showContent neither sets the
     * title nor sends a request.
     */
    private var city: CityInfo? = null
    /**
     * Holds the latest "moji" payload; the live-index click handler reads its forecast list later,
     * when the grid is tapped.
     */
    private var weatherData: MojiData? = null
    private var forecastData: ForecastData? = null
    override fun initViews(savedInstanceState: Bundle?) {
        // Must run before showContent, because a null result here makes showContent skip the
        // request entirely.
        city = intent.getSerializableExtra("city") as CityInfo?
        loadGGNative(rl_title)
        showContent()

        // Retry repeats the same network check and request, so it also refreshes the title and
        // layout visibility.
        tv_try_again.click {
            showContent()
        }

        ibn_back.click {
            finish()
        }

        loadGGNative(fl_a1)
        loadGGNative(fl_a)

    }

    override fun initListeners() {
    }

    /**
     * With a connection and a city, sets the title, shows the content layout and requests data.
     * Without a connection, hides the content, shows the failure layout and a toast. With a
     * connection but a null city, nothing on screen changes.
     */
    private fun showContent() {
        if (isNetworkAvailable()) {
            city?.let {
                // Title falls back from district to city to province to an empty string, e.g.
                // district "" and city "X" gives "X".
                tv_title.text =
                            if (!city?.district.isNullOrEmpty()) {
                                city?.district
                            } else if (!city?.city.isNullOrEmpty()) {
                                city?.city
                            } else {
                                city?.province ?: ""
                            }

                sl_suc.visibility = View.VISIBLE
                rl_network_fail.visibility = View.GONE

                requestWeatherByCity()
            }
        } else{
            sl_suc.visibility = View.GONE
            rl_network_fail.visibility = View.VISIBLE
            ToastUtils.showShort("网络不可用")
        }
    }

    /**
     * The header marks the body as form-encoded, and each location part becomes an empty string
     * when missing. The response arrives asynchronously through weatherLiveData, which initData
     * observes.
     */
    private fun requestWeatherByCity() {
        val header = mutableMapOf<String, Any>(
            "Content-Type" to "application/x-www-form-urlencoded"
        )
        val body = mutableMapOf<String, Any>(
            "province" to (city?.province ?: ""),
            "city" to (city?.city ?: ""),
            "area" to (city?.district ?: "")
        )
        viewModel.getWeatherInfo(header, body)
    }
    override fun createViewModel(): WeatherRepository =
        getViewModel<WeatherRepository>()


    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Emissions are either an Exception, shown as a toast, or WeatherData; null emissions are
        // ignored.
        viewModel.weatherLiveData.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            // The many !! and toInt calls below can throw on missing or non-numeric fields. Any
            // such exception lands in the catch and shows the same service-error toast, leaving
            // views already set in this pass as they are.
            try {
               if (it is Exception){
                   ToastUtils.showShort("服务异常，请稍后重试")
               } else if (it is WeatherData){
                   // Only "moji" renders anything; "hf" and any other provider value leave the
                   // screen untouched.
                   when(it.weatherProvider){
                       "moji" -> {
                           if (it.mojiData == null) return@Observer
                           weatherData = it.mojiData

                           // The header uses forecast index 1, so the list needs at least two
                           // entries; a shorter list throws and is caught below.
                           tv_condition.text = weatherData?.forecast!![1].conditionDay
                           iv_now_weather.setImageResource(WeatherInfoMapper.weatherIconRes(weatherData?.forecast!![1].conditionIdDay!!.toInt()))
                           // The lower of the day and night temperatures comes first, e.g. tempDay
                           // "25" and tempNight "18" give "18~25°".
                           tv_temp.text = "${minOf(weatherData?.forecast!![1].tempNight!!.toInt(),weatherData?.forecast!![1].tempDay!!.toInt())}~${maxOf(weatherData?.forecast!![1].tempNight!!.toInt(), weatherData?.forecast!![1].tempDay!!.toInt())}°"

                           tv_wind_level.text = "${weatherData!!.condition!!.windLevel}级"
                           tv_wind_dir.text = weatherData!!.condition!!.windDir.toString()
                           tv_humidity.text = "${weatherData!!.condition!!.humidity}%"

                           // Sunrise and sunset are parsed as full date-times and reformatted to
                           // hours and minutes, so a time part of 06:12:00 shows as 06:12.
                           tv_sunrise_time.text = DateUtils2.formatDate(DateUtils2.parseDate(weatherData?.condition?.sunRise, "yyyy-MM-dd HH:mm:ss"), "HH:mm")
                           tv_sunset_time.text = DateUtils2.formatDate(DateUtils2.parseDate(weatherData?.condition?.sunSet, "yyyy-MM-dd HH:mm:ss"), "HH:mm")

                           // A null moonphase skips the mapping and leaves the text null.
                           tv_pressure.text = weatherData?.forecast!![1].moonphase?.let { WeatherInfoMapper.moonPhaseName(it) }

                           var uvi = ""
                           var contaminateName = ""
                           var contaminateValue = 0

//                           首先判断是否存在紫外线指数
                           if (!weatherData?.liveIndex.isNullOrEmpty()){
                               for (liveIndexList in weatherData?.liveIndex!!){
                                   if (liveIndexList.value.isNullOrEmpty()) continue
                                   for (liveIndex in liveIndexList.value){
                                       if (liveIndex.code == 21){
                                           uvi = liveIndex.status!!
                                       }
                                   }
                               }
                           }

                           // Falls back to the condition's uvi plus the level suffix when no
                           // code-21 entry gave a non-empty status.
                           if (uvi.isNullOrEmpty()){
                               uvi = "${weatherData?.condition!!.uvi}级"
                           }

                           tv_uvi.text = uvi



                           // The cast requires the runtime list to be mutable, and all three
                           // sections receive the same list instance.
                           setupForecastRecycler(weatherData?.forecast!! as MutableList<DailyForecast>)
                           showTemperatureTrend(weatherData?.forecast!! as MutableList<DailyForecast>)
                           showRainTrend(weatherData?.forecast!! as MutableList<DailyForecast>)

                           // updatetime is parsed with showDate's default full date-time pattern.
                           showDate(weatherData!!.condition!!.updatetime)

                           // One AQI value drives the number, the level name and, via that name,
                           // the text colour.
                           contaminateValue = weatherData?.aqi!!.value!!.toInt()
                           contaminateName = WeatherInfoMapper.aqiLevelName(weatherData?.aqi!!.value!!.toInt())

                           showContaminationIndex(contaminateValue, contaminateName, WeatherInfoMapper.colorForLevelName(WeatherInfoMapper.aqiLevelName(weatherData?.aqi!!.value!!.toInt())))

                           // indexItems is recreated for each group with a non-empty value, and
                           // the grid is rebuilt after each group, so the grid ends up showing
                           // only the last such group. Codes 26, 20, 12, 5, 14 and 21 take the
                           // entry's own name; 32 and 18 use fixed titles; other codes are
                           // dropped.
                           weatherData?.liveIndex?.let {
                               for (liveIndexList in weatherData?.liveIndex!!){
                                   if (liveIndexList.value.isNullOrEmpty()) continue
                                   // Must be assigned before any addLiveIndex call, which adds
                                   // nothing while indexItems is null.
                                   indexItems = mutableListOf()
                                   for (liveIndex in liveIndexList.value){
                                       when(liveIndex.code){
                                           26 ->{ addLiveIndex(
                                                   liveIndex, R.mipmap.live_index_icon_3,
                                                    R.mipmap.live_index_bg_3)
                                           }
                                           20 ->{ addLiveIndex(
                                                   liveIndex, R.mipmap.live_index_icon_2,
                                                    R.mipmap.live_index_bg_2)
                                           }
                                           32 -> indexItems?.add(StatusEntry(
                                                   "过敏指数",
                                                   liveIndex.status,
                                                   R.mipmap.live_index_icon_0,
                                                    R.mipmap.live_index_bg_0,
                                                   liveIndex.desc)
                                           )//过敏指数
                                           18 -> indexItems?.add(StatusEntry(
                                                   "污染指数",
                                                   liveIndex.status,
                                                   R.mipmap.live_index_icon_7,
                                                    R.mipmap.live_index_bg_7,
                                           liveIndex.desc)) //污染指数
                                           12 -> {
                                               addLiveIndex(
                                                       liveIndex,
                                                               R.mipmap.live_index_icon_1,
                                                               R.mipmap.live_index_bg_1)
                                           }
                                           5 -> {
                                               addLiveIndex(
                                                       liveIndex, R.mipmap.live_index_icon_4,
                                                        R.mipmap.live_index_bg_4)

                                           }
                                           14 -> {
                                               addLiveIndex(
                                                       liveIndex, R.mipmap.live_index_icon_5,R.mipmap.live_index_bg_5)
                                           }
                                           21 -> {  //紫外线
                                               addLiveIndex(
                                                       liveIndex,
                                                        R.mipmap.live_index_icon_6,
                                                        R.mipmap.live_index_bg_6)
                                           }
                                           else -> {

                                           }

                                       }
                                   }
                                   setupLiveIndexRecycler()
                               }
                           }

                       }
                       "hf" -> {

                       }

                   }

               }
            } catch (e: Exception) {
                ToastUtils.showShort("服务异常，请稍后重试")
            }
        })
        }


    @SuppressLint("SetTextI18n")
    private fun showDate(updatetime: String?, outFormat: String = "yyyy-MM-dd HH:mm:ss") {
        val date = DateUtils2.parseDate(updatetime, outFormat)
        val ymd = DateUtils2.splitYmd(date)
        val lunarDate = LunarDateUtils.getLunarDate(ymd[0], ymd[1], ymd[2])
        tv_month.text = ymd[0].toString() + "年" + ymd[1] + "月"
        tv_day_date.text = ymd[1].toString() + "月" + ymd[2] + "日"
        tv_lunarDay.text = lunarDate[0] + lunarDate[1]
        tv_update_time.text = ymd[1].toString() + "月" + ymd[2] + "日 " + DateUtils2.getWeekdayOf(updatetime)
    }


    /**
     * Walks the list in its given order, while the chart gets the sorted copy. A day is counted
     * when its day temperature is at least 3 below the previous entry's. The lowest min(day,
     * night) and its date are tracked, and the strict comparison keeps the earliest date on ties.
     */
    private fun showTemperatureTrend(list: List<DailyForecast>) {
        val tempList = ArrayList<DailyForecast>()
        tempList.addAll(list)
        tempList.sort()
        var sumday = 0
        val sumList = ArrayList<DailyForecast>()
        var pre: DailyForecast? = null
        var min: Int = 0
        var predictDate: String = ""
        // Example: day temperatures 20, 16, 15 count only the 16 (a drop of 4, while 15 drops by
        // 1), so sumday is 1.
        for (forecast in list){
            if (pre == null){
                min = minOf(forecast.tempDay!!.toInt(), forecast.tempNight!!.toInt())
                predictDate = DateUtils2.formatDate(DateUtils2.parseDate(forecast.predictDate, "yyyy-MM-dd"), "MM月dd日")
            } else{
                if (pre!!.tempDay!!.toInt() - forecast.tempDay!!.toInt() >= 3){
                    sumList.add(forecast)
                    sumday++
                }
                if (min - minOf(forecast.tempDay!!.toInt(), forecast.tempNight!!.toInt()) > 0){
                    min = minOf(forecast.tempDay!!.toInt(), forecast.tempNight!!.toInt())
                    predictDate = DateUtils2.formatDate(DateUtils2.parseDate(forecast.predictDate, "yyyy-MM-dd"), "MM月dd日")
                }
            }

            pre = forecast
        }

        tv_sumday.text = sumday.toString() + "天降温"
        tv_sumday_2.text = sumday.toString()
        tv_min_time.text = "最低温将于${predictDate}前后出现"
        
        // Tapping the count hands the count and the matching days to TemperatureClickAction.
        ClickHelper.bindClick(tv_sumday, TemperatureClickAction(this, sumday, sumList))
        // Fewer than 8 entries hides the chart; otherwise it is shown with the sorted copy.
        if (tempList.size < 8){
            linechartview.visibility = View.GONE
        } else{
            linechartview.visibility = View.VISIBLE
            linechartview.setData(tempList)
        }

    }


    /**
     * Counts days whose daytime condition text contains the 雨 character, over the sorted copy;
     * conditionDay must be non-null.
     */
    private fun showRainTrend(list: List<DailyForecast>) {
        val tempList = ArrayList<DailyForecast>()
        val sumList = ArrayList<DailyForecast>()
        tempList.addAll(list)
        tempList.sort()
        var sumday = 0
        for (forecast in tempList){
            if (forecast.conditionDay!!.contains("雨")){
                sumList.add(forecast)
                sumday++
            }
        }
        tv_sumday_rain.text = sumday.toString() + "天有雨"
        tv_sumday_rain_2.text = sumday.toString()

        ClickHelper.bindClick(tv_sumday_rain, RainClickAction(this, sumday, sumList))
        if (tempList.size < 8){
            linechartrainview.visibility = View.GONE
        } else{
            linechartrainview.visibility = View.VISIBLE
            linechartrainview.setData(tempList)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showTodayForecast(selDay: DailyForecast) {
        tv_temp.text = minOf(selDay.tempNight!!.toInt(),selDay.tempDay!!.toInt()).toString() +"~"+maxOf(selDay.tempNight!!.toInt(), selDay.tempDay!!.toInt()).toString() + "°"
        showDate(selDay.predictDate, "yyyy-MM-dd")

        tv_condition.text = selDay.conditionDay
        iv_now_weather.setImageResource(WeatherInfoMapper.weatherIconRes(selDay.conditionIdDay!!.toInt()))

        tv_wind_level.text = selDay.windLevelDay + "级"
        tv_wind_dir.text = selDay.windDirDay//风向
        tv_humidity.text = selDay.humidity + "%"//湿度
        tv_sunrise_time.text = DateUtils2.formatDate(DateUtils2.parseDate(selDay.sunrise, "yyyy-MM-dd HH:mm:ss"), "HH:mm")
        tv_sunset_time.text = DateUtils2.formatDate(DateUtils2.parseDate(selDay.sunset, "yyyy-MM-dd HH:mm:ss"), "HH:mm")

        tv_pressure.text = selDay.moonphase?.let { WeatherInfoMapper.moonPhaseName(it) }
    }


    /**
     * Backing list for the daily adapter, cleared and refilled on each result so repeated
     * responses don't accumulate.
     */
    private val dailyList = ArrayList<DailyForecast>()
    private fun setupForecastRecycler(list: MutableList<DailyForecast>) {
        dailyList.clear()
        dailyList.addAll(list)
        dailyList.sort()
        // After sorting, the first entry starts selected; an empty list throws here and is caught
        // by the observer.
        dailyList[0].selected = true
        val dailyAdapter = DailyForecastAdapter()
        recyclerView.adapter = dailyAdapter
        dailyAdapter.setList(dailyList)
        // Keeps a single selection: it clears every flag, sets the tapped one, redraws the header
        // and refreshes the whole list.
        dailyAdapter.setOnItemClickListener { adapter, _, position ->
            for (daily in adapter.data){
                (daily as DailyForecast).selected =false
            }
            (adapter.data[position] as DailyForecast).selected = true
            val selDay = adapter.getItem(position) as DailyForecast
            showTodayForecast(selDay)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Null until the observer assigns it for a group; addLiveIndex silently does nothing while it
     * is null.
     */
    private var indexItems: MutableList<StatusEntry>? = null

    private fun addLiveIndex(index: LiveIndex, iconRes: Int, bgRes: Int) {
        indexItems?.add(StatusEntry(
                index.name,
                index.status,
                iconRes,
                bgRes,
                index.desc
        ))
    }

    /**
     * Creates a new three-column vertical grid and a new adapter on every call.
     */
    private fun setupLiveIndexRecycler() {
        rcv_live_index.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        val statusAdapter = StatusAdapter()
        rcv_live_index.adapter = statusAdapter
        statusAdapter.setList(indexItems)
        statusAdapter.setOnItemClickListener { adapter, view, position ->
            val title = tv_title.text.toString()
            // The dialog receives the title text, the tapped entry and both forecast lists as the
            // fields hold them at tap time.
            val statusEntry = indexItems?.get(position)
            val aboutList = forecastData?.forecastsDaily?.dailyForecasts
            val forecastList = weatherData?.forecast
            val dialog = WeatherDialog(this, title, statusEntry,aboutList, forecastList)
            dialog.show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showContaminationIndex(value: Int, name: String, color: Int) {
        // Name and value are joined with no separator, e.g. a name followed by 42.
        tv_contaminate.text = name + value
        tv_contaminate.setTextColor(color)
    }
}
