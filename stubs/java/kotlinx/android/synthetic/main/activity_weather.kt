/*
 * Stands for the kotlinx Android synthetic properties of layout activity_weather (code of a removed compiler plugin):
 * the views that WeatherDetailActivity uses, looked up by id.
 */
package kotlinx.android.synthetic.main.activity_weather

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chart.LineChartView
import com.ys.clear.yjwjgl.R

val Activity.rl_title: RelativeLayout get() = findViewById(R.id.rl_title)
val Activity.tv_try_again: View get() = findViewById(R.id.tv_try_again)
val Activity.ibn_back: View get() = findViewById(R.id.ibn_back)
val Activity.fl_a1: FrameLayout get() = findViewById(R.id.fl_a1)
val Activity.fl_a: FrameLayout get() = findViewById(R.id.fl_a)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.sl_suc: View get() = findViewById(R.id.sl_suc)
val Activity.rl_network_fail: View get() = findViewById(R.id.rl_network_fail)
val Activity.tv_condition: TextView get() = findViewById(R.id.tv_condition)
val Activity.iv_now_weather: ImageView get() = findViewById(R.id.iv_now_weather)
val Activity.tv_temp: TextView get() = findViewById(R.id.tv_temp)
val Activity.tv_wind_level: TextView get() = findViewById(R.id.tv_wind_level)
val Activity.tv_wind_dir: TextView get() = findViewById(R.id.tv_wind_dir)
val Activity.tv_humidity: TextView get() = findViewById(R.id.tv_humidity)
val Activity.tv_sunrise_time: TextView get() = findViewById(R.id.tv_sunrise_time)
val Activity.tv_sunset_time: TextView get() = findViewById(R.id.tv_sunset_time)
val Activity.tv_pressure: TextView get() = findViewById(R.id.tv_pressure)
val Activity.tv_uvi: TextView get() = findViewById(R.id.tv_uvi)
val Activity.tv_month: TextView get() = findViewById(R.id.tv_month)
val Activity.tv_day_date: TextView get() = findViewById(R.id.tv_day_date)
val Activity.tv_lunarDay: TextView get() = findViewById(R.id.tv_lunarDay)
val Activity.tv_update_time: TextView get() = findViewById(R.id.tv_update_time)
val Activity.tv_sumday: TextView get() = findViewById(R.id.tv_sumday)
val Activity.tv_sumday_2: TextView get() = findViewById(R.id.tv_sumday_2)
val Activity.tv_min_time: TextView get() = findViewById(R.id.tv_min_time)
val Activity.linechartview: LineChartView get() = findViewById(R.id.linechartview)
val Activity.tv_sumday_rain: TextView get() = findViewById(R.id.tv_sumday_rain)
val Activity.tv_sumday_rain_2: TextView get() = findViewById(R.id.tv_sumday_rain_2)
val Activity.linechartrainview: LineChartView get() = findViewById(R.id.linechartrainview)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.rcv_live_index: RecyclerView get() = findViewById(R.id.rcv_live_index)
val Activity.tv_contaminate: TextView get() = findViewById(R.id.tv_contaminate)
