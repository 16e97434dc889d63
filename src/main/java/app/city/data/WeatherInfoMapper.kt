/*
 * Turns numeric weather and air readings into Chinese display labels, colors, advice text and
 * drawable ids, and maps a WeatherData payload into beans that are cached as JSON. Each level
 * function checks ascending value bands, and a type of 1 drops the "污染" suffix from the polluted
 * labels. saveWeatherData chooses a branch by weatherProvider, then fills the shared condition and
 * forecasts fields using hfIconRes or weatherIconRes, with isDaytime picking a day or night icon.
 * It wraps both fields in a WeatherManagerBean, serializes it with Gson and stores it through
 * MmkvUtils under "weather_manager". Because the fields live on a singleton object, they keep the
 * last mapped data between calls.
 */
package app.city.data

import android.graphics.Color.parseColor
import android.text.TextUtils
import com.obvivik.weather.ConditionBean
import com.obvivik.weather.ForecastBean
import com.obvivik.weather.WeatherManagerBean
import com.data.model.weather.WeatherData
import com.google.gson.Gson
import com.ys.clear.yjwjgl.R

object WeatherInfoMapper {

    /**
     * Gets a new ConditionBean at the start of the hf or moji branch. If the payload has no
     * current data, it stays an empty bean with no address. It is read again at the end of
     * saveWeatherData.
     */
    var condition: ConditionBean? = null
    /**
     * Gets a new empty list in each provider branch before any day is added, so a payload without
     * forecasts leaves an empty list rather than the previous days.
     */
    var forecasts: MutableList<ForecastBean>? = null

    //PM10 质量指数
    fun pm10LevelName(value: Int, type: Int? = 0): String {
        // The bands are checked in ascending order. For example, pm10LevelName(300, 1) gives "中度"
        // and pm10LevelName(300) gives "中度污染". A null or 0 type also gives the long form.
        return if (value <= 50) {
            "优"
        } else if (51 <= value && value <= 150) {
            "良"
        } else if (151 <= value && value <= 250) {
            if (type == 1) {
                "轻度"
            } else
                "轻度污染"
        } else if (251 <= value && value <= 350) {
            if (type == 1) {
                "中度"
            } else
                "中度污染"
        } else if (351 <= value && value <= 420) {
            if (type == 1) {
                "重度"
            } else
                "重度污染"
        } else if (421 <= value && value <= 600) {
            if (type == 1) {
                "严重"
            } else
                "严重污染"
        } else
            "优"
    }

    @JvmStatic
    fun aqiColor(value: Int): Int {
        // These are the same band edges as aqiLevelName, aqiAdvice and aqiIconRes up to 300 or
        // 500. For example, 120 falls in 101..150. Values above 500 get the same color as
        // 301..500.
        return when (value) {
            in Int.MIN_VALUE..50 -> parseColor("#49C628") //当前值0-50，设置为绿色。
            in 51..100 -> parseColor("#F8D800") //当前值51-100，设置为黄色。
            in 101..150 -> parseColor("#FE9250") //当前值101-150，设置为橙色。
            in 151..200 -> parseColor("#E42324") //当前值151-200，设置为红色。
            in 201..300 -> parseColor("#9F44D3") //当前值201-300，设置为紫色
            in 301..500 -> parseColor("#812525")//当前值301-500，设置为胭脂红.
            else ->  parseColor("#812525")
        }
    }

    //AQI 质量指数
    @JvmStatic
    fun aqiLevelName(value: Int, type: Int? = 0): String {
        // For example, 250 gives "重度污染" and 250 with type 1 gives "重度". The range 501..100000
        // gives "爆表", and anything above that gives "其他".
        return if (value <= 50) {
            "优"
        } else if (51 <= value && value <= 100) {
            "良"
        } else if (101 <= value && value <= 150) {
            if (type == 1) "轻度" else "轻度污染"
        } else if (151 <= value && value <= 200) {
            if (type == 1) "中度" else "中度污染"
        } else if (201 <= value && value <= 300) {
            if (type == 1) "重度" else "重度污染"
        } else if (301 <= value && value <= 500) {
            if (type == 1) "严重" else "严重污染"
        } else if (501 <= value && value <= 100000) {
            "爆表"
        } else {
            "其他"
        }
    }

    /**
     * This matches only "优", "良" and the long "…污染" labels. A short label made with type 1, such
     * as "轻度", falls to the else color. For long labels it agrees with aqiColor: aqiLevelName(120)
     * is "轻度污染", which maps to the same color that aqiColor(120) returns.
     */
    fun colorForLevelName(level: String): Int {
        return when (level) {
            "优" -> parseColor("#49C628")
            "良" -> parseColor("#F8D800")
            "轻度污染" -> parseColor("#FE9250")
            "中度污染" -> parseColor("#E42324")
            "重度污染" -> parseColor("#9F44D3")
            "严重污染" -> parseColor("#812525")
            else -> parseColor("#812525")
        }
    }

    //SO2（二氧化硫）质量指数
    fun so2LevelName(value: Int, type: Int? = 0): String {
        // For example, 350 falls in 301..400 and gives "中度污染", or "中度" with type 1.
        return if (value <= 160) {
            "优"
        } else if (161 <= value && value <= 200) {
            "良"
        } else if (201 <= value && value <= 300) {
            if (type == 1) {
                "轻度"
            } else
                "轻度污染"
        } else if (301 <= value && value <= 400) {
            if (type == 1) {
                "中度"
            } else
                "中度污染"
        } else if (401 <= value && value <= 800) {
            if (type == 1) {
                "重度"
            } else
                "重度污染"
        } else if (801 <= value && value <= 1200) {
            if (type == 1) {
                "严重"
            } else
                "严重污染"
        } else
            "优"
    }

    //NO2（二氧化氮）质量指数
    fun no2LevelName(value: Int, type: Int? = 0): String {
        // For example, 800 falls in 701..1200 and gives "中度污染".
        return if (value <= 100) {
            "优"
        } else if (101 <= value && value <= 200) {
            "良"
        } else if (201 <= value && value <= 700) {
            if (type == 1) "轻度" else "轻度污染"
        } else if (701 <= value && value <= 1200) {
            if (type == 1) "中度" else "中度污染"
        } else if (1201 <= value && value <= 2340) {
            if (type == 1) "重度" else "重度污染"
        } else if (2341 <= value && value <= 3840) {
            if (type == 1) "严重" else "严重污染"
        } else
            "优"
    }

    //PM2.5 质量指数
    fun pm25LevelName(value: Int, type: Int? = 0): String {
        // For example, 80 falls in 76..115 and gives "轻度污染". Values up to 35 give "优".
        return if (value <= 35) {
            "优"
        } else if (36 <= value && value <= 75) {
            "良"
        } else if (76 <= value && value <= 115) {
            if (type == 1) "轻度" else "轻度污染"
        } else if (116 <= value && value <= 150) {
            if (type == 1) "中度" else "中度污染"
        } else if (151 <= value && value <= 250) {
            if (type == 1) "重度" else "重度污染"
        } else if (251 <= value && value <= 500) {
            if (type == 1) "严重" else "严重污染"
        } else {
            "优"
        }
    }

    //CO（一氧化碳）质量指数参考值
    fun coLevelName(value: Int, type: Int? = 0): String {
        // For example, 500 falls in 476..800 and gives "中度污染".
        return if (value <= 50) {
            "优"
        } else if (51 <= value && value <= 150) {
            "良"
        } else if (151 <= value && value <= 475) {
            if (type == 1) "轻度" else "轻度污染"
        } else if (476 <= value && value <= 800) {
            if (type == 1) "中度" else "中度污染"
        } else if (801 <= value && value <= 1600) {
            if (type == 1) "重度" else "重度污染"
        } else if (1601 <= value && value <= 2100) {
            if (type == 1) "严重" else "严重污染"
        } else {
            "优"
        }
    }

    //O3（臭氧）质量指数参考值
    fun ozoneLevelName(value: Int, type: Int? = 0): String {
        // These bands are much narrower than the other pollutants. For example, 40 falls in 36..60
        // and gives "中度污染".
        return if (value <= 5) {
            "优"
        } else if (6 <= value && value <= 10) {
            "良"
        } else if (11 <= value && value <= 35) {
            if (type == 1) "轻度" else "轻度污染"
        } else if (36 <= value && value <= 60) {
            if (type == 1) "中度" else "中度污染"
        } else if (61 <= value && value <= 90) {
            if (type == 1) "重度" else "重度污染"
        } else if (91 <= value && value <= 150) {
            if (type == 1) "严重" else "严重污染"
        } else {
            "优"
        }
    }

    //风向
    fun windDirectionName(type: String): String {
        // The match is exact and case-sensitive. Several compass codes share one name: "NNW", "NW"
        // and "WNW" all give "西北". Any unlisted code returns an empty string.
        return when (type) {
            "N" -> "北"
            "NNW" -> "西北"
            "NW" -> "西北"
            "WNW" -> "西北"
            "S" -> "南"
            "SSW" -> "西南"
            "SW" -> "西南"
            "WSW" -> "西南偏南"
            "E" -> "东"
            "NNE" -> "东北"
            "NE" -> "东北"
            "ENE" -> "东北"
            "W" -> "西"
            "SSE" -> "东南"
            "SE" -> "东南"
            "ESE" -> "东南"
            "Calm" -> "微"
            "Whirlwind" -> "旋转"
            else -> ""
        }
    }

    //月相信息
    fun moonPhaseName(type: String): String {
        // Any unlisted phase string falls back to "新月".
        return when (type) {
            "New" -> "新月"
            "First" -> "上弦月"
            "Full" -> "满月"
            "Last" -> "下弦月"
            "WaxingCrescent" -> "峨眉月"
            "WaxingGibbous" -> "盈凸月"
            "WaningGibbous" -> "亏凸月"
            "WaningCrescent" -> "残月"
            "WaningCrescent" -> "晦月"
            else -> "新月"
        }
    }

    //舒适度指数
    @JvmStatic
    fun humidityName(code: Int): String {
        // The first and last ranges are open-ended, so every Int lands in a listed band. For
        // example, 45 gives "轻微潮湿".
        return when (code) {
            in Int.MIN_VALUE..9 -> "特别干燥"
            in 10..20 -> "较干燥"
            in 21..30 -> "干燥"
            in 31..40 -> "舒适干燥"
            in 41..50 -> "轻微潮湿"
            in 51..60 -> "偏潮"
            in 61..70 -> "潮湿"
            in 71..80 -> "较湿润"
            in 81..Int.MAX_VALUE -> "特别湿润"
            else -> "舒适干燥"
        }
    }

    //危险天气
    @JvmStatic
    fun hazardLevelName(code: Int): String {
        // Codes 9 and up give "地质级灾害". Negative codes miss every range and take the else label
        // "较舒适".
        return when (code) {
            in 0..3 -> "较舒适"
            in 4..5 -> "有风感"
            in 6..8 -> "出行困难"
            in 9..Int.MAX_VALUE -> "地质级灾害"
            else -> "较舒适"
        }
    }


    //气压舒适度
    @JvmStatic
    fun pressureComfort(value: Double): String {
        // Only values inside the closed range 101.325..1001 give "一般舒适". For example, 101.0 and
        // 1001.5 both give "不舒适".
        return if (value < 101.325 || value > 1001) {
            "不舒适"
        } else {
            "一般舒适"
        }
    }

    //弱
    //中等
    //强
    //很强
    @JvmStatic
    fun beaufortName(code: Int): String {
        // Codes are grouped as 0–2, 3–4, 5–6 and 7–9, and any other code gives "很强".
        return when (code) {
            0, 1, 2 -> "最弱"
            3, 4 -> "弱"
            5, 6 -> "中等"
            7, 8, 9 -> "强"
            else -> "很强"
        }
    }

    @JvmStatic
    fun aqiAdvice(value: Int): String {
        // The band edges match aqiColor and aqiIconRes, so one AQI value gets a matching color,
        // icon and message. Everything from 301 up shares one message.
        return when (value) {
            in Int.MIN_VALUE..50 -> "空气太好啦，快出门活动一下吧！"
            in 51..100 -> "当前空气不错，可以放心外出哦！"
            in 101..150 -> "空气质量较差，减少长时间、高强度的户外锻炼。"
            in 151..200 -> "空气质量指数151-200。避免长时间、高强度的户外锻炼，适量减少户外运动。"
            in 201..300 -> "空气质量指数201-300。空气质量很差，减少户外运动。"
            in 301..Int.MAX_VALUE -> "避免户外活动。"
            else -> "当前空气不错，可以放心外出哦！"
        }
    }

    @JvmStatic
    fun aqiIconRes(value: Int): Int {
        // Values above 500 reuse the 301..500 drawable, as aqiColor does with its color.
        return when (value) {
            in Int.MIN_VALUE..50 -> R.drawable.aqi_excellent
            in 51..100 -> R.drawable.aqi_good
            in 101..150 -> R.drawable.aqi_light
            in 151..200 -> R.drawable.aqi_moderate
            in 201..300 -> R.drawable.aqi_heavy
            in 301..500 -> R.drawable.aqi_serious
            else -> R.drawable.aqi_serious
        }
    }

    @JvmStatic
    fun hfIconRes(icon: Int): Int {
        // Used by the hf branch for both the current icon and each forecast's day or night icon.
        // Several codes share one drawable, and any code not listed here, such as 9, 10, 27 or 42,
        // falls back to weather_icon_26.
        return when (icon) {
            1 -> R.mipmap.weather_icon_0
            2 -> R.mipmap.weather_icon_13
            3 -> R.mipmap.weather_icon_13
            4 -> R.mipmap.weather_icon_13
            5 -> R.mipmap.weather_icon_13
            6 -> R.mipmap.weather_icon_27
            7 -> R.mipmap.weather_icon_28
            8 -> R.mipmap.weather_icon_29
            11 -> R.mipmap.weather_icon_9
            12 -> R.mipmap.weather_icon_30
            13 -> R.mipmap.weather_icon_31
            14 -> R.mipmap.weather_icon_1
            15 -> R.mipmap.weather_icon_10
            16 -> R.mipmap.weather_icon_31
            17 -> R.mipmap.weather_icon_1
            18 -> R.mipmap.weather_icon_24
            19 -> R.mipmap.weather_icon_18
            20 -> R.mipmap.weather_icon_18
            21 -> R.mipmap.weather_icon_18
            22 -> R.mipmap.weather_icon_19
            23 -> R.mipmap.weather_icon_18
            24 -> R.mipmap.weather_icon_22
            25 -> R.mipmap.weather_icon_21
            26 -> R.mipmap.weather_icon_21
            29 -> R.mipmap.weather_icon_12
            30 -> R.mipmap.weather_icon_0
            31 -> R.mipmap.weather_icon_29
            32 -> R.mipmap.weather_icon_7
            33 -> R.mipmap.weather_icon_8
            34 -> R.mipmap.weather_icon_23
            35 -> R.mipmap.weather_icon_27
            36 -> R.mipmap.weather_icon_27
            37 -> R.mipmap.weather_icon_27
            38 -> R.mipmap.weather_icon_27
            39 -> R.mipmap.weather_icon_30
            40 -> R.mipmap.weather_icon_1
            41 -> R.mipmap.weather_icon_10
            43 -> R.mipmap.weather_icon_2
            44 -> R.mipmap.weather_icon_3
            else -> R.mipmap.weather_icon_26
        }
    }

    @JvmStatic
    fun weatherIconRes(icon: Int): Int {
        // Used by the moji branch. Code 0 maps to weather_icon_0, and that branch also passes 0
        // when a forecast's condition id is empty. Unlisted codes such as 11 or 21 fall back to
        // weather_icon_26.
        return when (icon) {
            0 -> R.mipmap.weather_icon_0
            1 -> R.mipmap.weather_icon_27
            2 -> R.mipmap.weather_icon_29
            3 -> R.mipmap.weather_icon_30
            4 -> R.mipmap.weather_icon_10
            5 -> R.mipmap.weather_icon_11
            6 -> R.mipmap.weather_icon_12
            7 -> R.mipmap.weather_icon_14
            8 -> R.mipmap.weather_icon_15
            9 -> R.mipmap.weather_icon_16
            10 -> R.mipmap.weather_icon_17
            13 -> R.mipmap.weather_icon_2
            14 -> R.mipmap.weather_icon_18
            15 -> R.mipmap.weather_icon_22
            16 -> R.mipmap.weather_icon_19
            17 -> R.mipmap.weather_icon_20
            18 -> R.mipmap.weather_icon_4
            19 -> R.mipmap.weather_icon_21
            20 -> R.mipmap.weather_icon_5
            29 -> R.mipmap.weather_icon_6
            30 -> R.mipmap.weather_icon_8
            31 -> R.mipmap.weather_icon_28
            32 -> R.mipmap.weather_icon_4
            33 -> R.mipmap.weather_icon_31
            34 -> R.mipmap.weather_icon_2
            35 -> R.mipmap.weather_icon_6
            36 -> R.mipmap.weather_icon_5
            44 -> R.mipmap.weather_icon_25
            45 -> R.mipmap.weather_icon_9
            46 -> R.mipmap.weather_icon_9
            else -> R.mipmap.weather_icon_26
        }
    }

    @JvmStatic
    fun sunscreenAdvice(code: Int): String {
        // Codes are grouped as 0–2, 3–4, 5–6 and 7–9, and every other code gives "避免外出".
        return when (code) {
            0 -> "不需要防晒"
            1 -> "不需要防晒"
            2 -> "不需要防晒"
            3 -> "适当防晒"
            4 -> "适当防晒"
            5 -> "需要防晒"
            6 -> "需要防晒"
            7 -> "尽量避免外出"
            8 -> "尽量避免外出"
            9 -> "尽量避免外出"
            else -> "避免外出"
        }
    }

    /**
     * All three strings are parsed with the same pattern and compared by epoch milliseconds.
     */
    fun isDaytime(rise: String?, set: String?, date: String?, pattern: String): Boolean {
        // A missing time returns false, so saveWeatherData then picks the night icon.
        if (TextUtils.isEmpty(rise) || TextUtils.isEmpty(set) || TextUtils.isEmpty(date)) return false
        val riseDate = LunarDateUtils.parseDate(rise, pattern)
        val setDate = LunarDateUtils.parseDate(set, pattern)
        val date = LunarDateUtils.parseDate(date, pattern)
        // Sunrise is inclusive and sunset is exclusive. With rise at 06:00 and set at 18:00, a
        // date of 06:00 is day and a date of 18:00 is night.
        return date.time >= riseDate.time && date.time < setDate.time
    }

    fun saveWeatherData(
        bean: WeatherData?, address: String?, isLocation: Boolean
    ) {
        // A null payload returns at once, leaving both fields and the cache untouched.
        bean ?: return
        // Only "hf" and "moji" are handled. Any other value skips both branches, so condition
        // keeps whatever an earlier call left in it.
        when (bean.weatherProvider) {
            "hf" -> {
                condition = ConditionBean()
                var drawable = 0
                // If hfData or its current conditions are missing or empty, condition stays the
                // fresh empty bean created on the line above.
                if (bean.hfData!=null && bean.hfData!!.currentconditions!=null && bean.hfData!!.currentconditions!!.isNotEmpty()) {
                    condition?.address = address

                    // Only the first current-conditions entry is used.
                    val currentconditions = bean.hfData!!.currentconditions!![0]
                    drawable = hfIconRes(currentconditions.weatherIcon!!.toInt())
                    condition!!.weatherIcon = drawable
                    condition?.temp = "${currentconditions.temperature?.metric?.value?.toInt()}°"

                    condition?.weatherText =
                        bean.hfData!!.currentconditions!![0].weatherText

                    val updatetimeReformat =  LunarDateUtils.reformatDate(bean.hfData!!.currentconditions!![0].localObservationDateTime, "MM月dd日")
                    val weekdayOf = LunarDateUtils.getWeekdayOf(bean.hfData!!.currentconditions!![0].localObservationDateTime)
                    // This builds text such as "MM月dd日 weekday HH:mm更新". The observation time is
                    // parsed with an ISO-style offset pattern, and the hour and minute are taken
                    // from the parsed date.
                    condition?.time = "${updatetimeReformat} ${weekdayOf} ${LunarDateUtils.formatDate(LunarDateUtils.parseDate(bean.hfData!!.currentconditions!![0].localObservationDateTime, "yyyy-MM-dd'T'HH:mm:ssXXX"), "HH:mm")}更新"

                }
                // The list is replaced before the check, so missing daily data still gives an
                // empty list.
                forecasts = mutableListOf()//添加预报项
                if (bean.hfData?.forecastsDaily?.dailyForecasts!=null &&
                    bean.hfData!!.forecastsDaily!!.dailyForecasts!!.isNotEmpty()) {
                    // Index 0 is skipped and at most four days follow. A size of 7 takes indices
                    // 1..4, a size of 3 takes 1..2, and a size of 1 gives subList(1, 1), which is
                    // empty.
                    val forecast = bean.hfData!!.forecastsDaily!!.dailyForecasts!!.let { it.subList(1, minOf(5, it.size)) }
                    for (i in forecast) {
                        val forecastRealmObject = ForecastBean()
                        var iconDay = 0
                        // Each day uses its own sunrise and sunset times against its own date. The
                        // !! calls require day or night icon data to be present.
                        iconDay = if (isDaytime(
                                i.sun?.rise,
                                i.sun?.set,
                                i.date,
                                "yyyy-MM-dd'T'HH:mm:ssXXX"
                            )
                        ) i.day!!.icon!! else i.night!!.icon!!
                        forecastRealmObject.weatherIcon = hfIconRes(iconDay)
                        // This treats the value as Fahrenheit and converts it to Celsius. A
                        // maximum of 86 gives 30.0 and a minimum of 50 gives 10.0. toInt then
                        // drops any fraction, so the result is "10～30°", low temperature first.
                        var dayTemp = (i.temperature!!.maximum!!.value!! - 32) / 1.8
                        var nightTemp = (i.temperature!!.minimum!!.value!! - 32) / 1.8
                        forecastRealmObject.temp =
                            "${nightTemp.toInt()}～${dayTemp.toInt()}°"
                        // Only month and day are shown in the forecast label.
                        forecastRealmObject.time = LunarDateUtils.reformatDate(
                            i.date,
                            "MM月dd日"
                        )
                        forecasts?.let { it.add(forecastRealmObject) }
                    }
                }
            }
            "moji" -> {
                condition = ConditionBean()
                //保存实况数据
                var drawable = 0
                // If there is no current condition, condition stays the fresh empty bean and no
                // address is set.
                if (bean.mojiData?.condition!=null){
                    condition?.address = address
                    val cond = bean.mojiData!!.condition!!
                    // The icon value is converted with toInt and looked up in the moji icon table.
                    drawable = weatherIconRes(cond.icon!!.toInt())
                    condition!!.weatherIcon = drawable
                    condition?.temp = "${cond.temp}°"

                    condition?.weatherText =bean.mojiData!!.condition?.condition

                    val updatetimeReformat =
                        LunarDateUtils.reformatDate(
                            bean.mojiData!!.condition?.updatetime,
                            "MM月dd日"
                        )
                    val weekdayOf =
                        LunarDateUtils.getWeekdayOf(bean.mojiData!!.condition?.updatetime)
                    // Same layout as the hf branch, but the update time is parsed with a
                    // space-separated pattern that has no offset.
                    condition?.time =
                        "$updatetimeReformat $weekdayOf ${
                            LunarDateUtils.formatDate(
                                LunarDateUtils.parseDate(
                                    bean.mojiData!!.condition?.updatetime,
                                    "yyyy-MM-dd HH:mm:ss"
                                ), "HH:mm"
                            )
                        }更新"
                }
                // Replaced before the check, as in the hf branch.
                forecasts = mutableListOf()//添加预报项
                if (bean.mojiData?.forecast!=null&& bean.mojiData!!.forecast!!.isNotEmpty()){
                    // The first two entries are skipped and at most four days follow. A size of 7
                    // takes indices 2..5, a size of 3 takes index 2 only, and a size of 2 or less
                    // gives an empty list.
                    val forecast = bean.mojiData!!.forecast!!.let { it.subList(minOf(2, it.size), minOf(6, it.size)) }
                    for (i in forecast) {
                        val forecastRealmObject = ForecastBean()
                        var iconDay = 0
                        // Unlike the hf branch, each forecast's updatetime is compared with the
                        // current condition's sunrise and sunset, not per-day times. An empty
                        // condition id becomes 0.
                        iconDay = if (isDaytime(
                                bean.mojiData!!.condition?.sunRise,
                                bean.mojiData!!.condition?.sunSet,
                                i.updatetime,
                                "yyyy-MM-dd HH:mm:ss"
                            )
                        ) (if (TextUtils.isEmpty(i.conditionIdDay)) 0 else i.conditionIdDay!!.toInt()) else (if (TextUtils.isEmpty(i.conditionIdNight)) 0 else i.conditionIdNight!!.toInt())
                        forecastRealmObject.weatherIcon = weatherIconRes(iconDay)
                        // Night "12" and day "20" give "12～20°". An empty day value gives "12～0"
                        // with no degree sign. An empty night value gives just "0".
                        forecastRealmObject.temp = if (TextUtils.isEmpty(i.tempNight)) "0" else "${i.tempNight}～${if (TextUtils.isEmpty(i.tempDay)) "0" else "${i.tempDay}°"}"

                        forecastRealmObject.time = LunarDateUtils.reformatDate(
                            i.predictDate,
                            "MM月dd日"
                        )
                        forecasts?.let { it.add(forecastRealmObject) }
                    }
                }
            }
        }
        // The location flag is set on whichever ConditionBean is in the field after the branch.
        condition!!.isLocation = isLocation
        // Both shared fields are wrapped together, turned into JSON with Gson, and stored with
        // MmkvUtils.put under the key "weather_manager".
        var oxWeatherManager = WeatherManagerBean()
        oxWeatherManager.condition = condition
        oxWeatherManager.forecast = forecasts
        //缓存
        MmkvUtils.put("weather_manager",Gson().toJson(oxWeatherManager))
    }
}
