/*
 * Builds the battery optimisation screen from several sources. It derives an estimated remaining
 * time from the StatsManager hour figure plus a random 15 to 30 minutes, and keeps a running total
 * of added minutes and a day counter in the MMKV-backed store. It fills health, technology,
 * temperature and voltage from each BatteryInfo the BatteryViewModel emits, and feeds each
 * temperature back into StatsManager. A timestamp saved under "cooling_time" decides whether the
 * cooling entry shows a finished state or opens AppScanActivity. All the work happens in
 * initViews, with isDetectionToday deciding whether the day counter advances.
 */
package com.lanretec.oksd.battery

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.baidu.ocr.sdk.R
import com.obvivik.weather.BatteryInfo
import com.lanretec.oksd.battery2.AppScanActivity
import com.lanretec.oksd.xcsd.BaseActivity
import com.weather.repository.BatteryViewModel
import com.ys.clear.yjwjgl.R.id

import app.util2.loadGGNative
import app.city.data.ClickHelper
import app.city.data.MmkvUtils as PreferenceStore
import app.city.data.SpUtils
import com.ui.widget.CircleProgressView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random

class PowerOptimizeActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_power_optimize
    }

    override fun initViews(savedInstanceState: Bundle?) {

        var ad: RelativeLayout = findViewById(id.rl_top)
        loadGGNative(ad)

        var tv_title: TextView = findViewById(id.tv_title)
        tv_title.text = "耗电优化"

        var iv_back: ImageView = findViewById(id.iv_back)
        iv_back.setOnClickListener(View.OnClickListener { finish() })


        // nextInt(16) yields 0..15, so realNum is 15..30. The same value pads the displayed
        // minutes and, for type 1 launches, is added to the stored total.
        var realNum: Int = Random().nextInt(16) + 15


        var mCityManager: StatsManager? = StatsManager.getInstance()
        // The whole remaining-time and added-time block is skipped when the hour estimate is zero
        // or negative, leaving both text views as the layout defines them.
        if (mCityManager!!.getHours() > 0) {
            var remainingHours = StatsManager.getInstance().getHours().toInt()
            // The fractional hour becomes minutes before the padding is added. For example, 2.9
            // hours with realNum 20 gives 2 hours and 54 + 20 = 74 minutes, which the carry below
            // turns into 3 hours 14 minutes.
            var remainingMinutes =
                realNum + ((StatsManager.getInstance().getHours() - remainingHours) * 60).toInt()
            if (remainingMinutes > 60) {
                remainingMinutes -= 60
                remainingHours++
            }

            val s: String =
                "预计可用" + Math.abs(remainingHours) + "小时" + Math.abs(remainingMinutes) + "分钟"
            val spannableString = SpannableString(s)
            // The label and the two unit words get 16sp and the battery text colour. The digits
            // between them keep the TextView's own size and colour. Each range starts at a
            // character's first index and ends one past the closing character.
            spannableString.setSpan(
                AbsoluteSizeSpan(16, true),
                0,
                s.indexOf("用") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                AbsoluteSizeSpan(16, true),
                s.indexOf("小"),
                s.indexOf("时") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                AbsoluteSizeSpan(16, true),
                s.indexOf("分"),
                s.indexOf("钟") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.battery_text)),
                0,
                s.indexOf("用") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.battery_text)),
                s.indexOf("小"),
                s.indexOf("时") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.battery_text)),
                s.indexOf("分"),
                s.indexOf("钟") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            var tv_available_time: TextView = findViewById(id.tv_available_time)
            tv_available_time.text = spannableString

            // Only launches carrying the int extra "type" equal to 1 add this visit's realNum to
            // "addtime", so the total grows by 15 to 30 on each such launch.
            if (intent.getIntExtra("type", 0) == 1) {
                PreferenceStore.put(
                    "addtime",
                    PreferenceStore.getInt("addtime") + realNum
                )
            }
            // Totals under 60 are shown as plain minutes. Larger totals are split into hours and
            // minutes, so 95 reads as 1 hour 35 minutes.
            if (PreferenceStore.getInt("addtime") < 60) {
                var tv_add_time: TextView = findViewById(id.tv_add_time)
                tv_add_time.text = "延长可用时间：" + PreferenceStore.getInt("addtime") + "分钟"
            } else if (PreferenceStore.getInt("addtime") > 0) {
                var tv_add_time: TextView = findViewById(id.tv_add_time)
                tv_add_time.text =
                    "延长可用时间：" + PreferenceStore.getInt("addtime") / 60 + "小时" + PreferenceStore.getInt(
                        "addtime"
                    ) % 60 + "分钟"
            }
        }

        var usePhoneDayNum: Int = PreferenceStore.getInt("power_day")
        // A stored 0 means the counter was never set, so it starts at 1. After that it advances
        // only when isDetectionToday reports a different calendar day.
        if (usePhoneDayNum == 0) {
            usePhoneDayNum += 1
            PreferenceStore.put("power_day", usePhoneDayNum)
        } else {
            if (!isDetectionToday()) {
                usePhoneDayNum += 1
                PreferenceStore.put("power_day", usePhoneDayNum)
            }
        }
        var tv_day: TextView = findViewById(id.tv_day)
        tv_day.text = usePhoneDayNum.toString()


        var viewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        // Runs for every BatteryInfo the LiveData delivers while this activity is active, so the
        // text views are overwritten on each update.
        viewModel.batteryInfo.observe(this, Observer<BatteryInfo> {
            // batteryHealth 2 maps to the first label and 7 to the second. Any other value falls
            // through to the third.
            if (it.batteryHealth == 2) {
                var tv_health: TextView = findViewById(id.tv_health)
                tv_health.text = "优秀"
            } else if (it.batteryHealth == 7) {
                var tv_health: TextView = findViewById(id.tv_health)
                tv_health.text = "良好"
            } else {
                var tv_health: TextView = findViewById(id.tv_health)
                tv_health.text = "较差"
            }
            var tv_technology: TextView = findViewById(id.tv_technology)
            tv_technology.text = it.technology

            if (!it.batteryTem.isNullOrEmpty()) {
                var circle_progress: CircleProgressView = findViewById(id.circle_progress)
                // The progress value is twice the temperature, so 35 degrees draws 70.
                circle_progress.setProgress(it.batteryTem!!.toFloat() * 2, true)

                var tv_temp: TextView = findViewById(id.tv_temp)
                tv_temp.text = it.batteryTem!!.toInt().toString() + "℃"

                var tv_temp_one: TextView = findViewById(id.tv_temp_one)
                tv_temp_one.text = it.batteryTem!!.toInt().toString()


                // Only non-empty temperature readings are recorded in StatsManager.
                StatsManager.getInstance().recordTemperature(it.batteryTem!!.toDouble())
            }

            var tv_voltage: TextView = findViewById(id.tv_voltage)
            tv_voltage.text = it.batteryVoltage
        })


        // If the last cooling was less than 1000 * 60 * 5 = 300000 ms ago, the entry shows the
        // best-state background, text and accent colour and gets no click action. Otherwise a
        // click opens AppScanActivity and closes this screen.
        if ((Date().time - SpUtils.getDefault()
                .get("cooling_time")) < 1000 * 60 * 5
        ) {
            var ly_cooling_bg: LinearLayout = findViewById(id.ly_cooling_bg)
            ly_cooling_bg.setBackgroundResource(R.drawable.bg_cooling_best)

            var tv_cooling: TextView = findViewById(id.tv_cooling)
            tv_cooling.text = "已是最优状态"
            tv_cooling.setTextColor(getResources().getColor(R.color.colorAccent))

        } else {
            var tv_cooling: TextView = findViewById(id.tv_cooling)
            ClickHelper.bindClick(tv_cooling, object : ClickHelper.Action {
                override fun onClick() {
                    startActivity(Intent(this@PowerOptimizeActivity, AppScanActivity::class.java))
                    finish()
                }
            })

        }


        // A second native ad is loaded into the bottom container, separate from the one in rl_top.
        var fl_container_complte: FrameLayout = findViewById(id.fl_container_complte)
        loadGGNative(fl_container_complte)

    }

    override fun initListeners() {
    }

    /**
     * Formats the stored "start_detection_time" as yyyyMMdd and compares its year, month and day
     * with today's calendar date. It returns true when nothing is stored (0) or all three match,
     * and false on the first part that differs.
     */
    fun isDetectionToday(): Boolean {
        val formatOLD = "yyyyMMdd"
        var startTimes: Long = PreferenceStore.getLong("start_detection_time")
        if (startTimes != 0.toLong()) {
            val startDate = SimpleDateFormat(formatOLD).format(startTimes)
            var startYear = startDate.substring(0, 4).toInt()
            var startMonth = startDate.substring(4, 6).toInt()
            var startDay = startDate.substring(6, 8).toInt()

            val c: Calendar = Calendar.getInstance()
            val year = c.get(Calendar.YEAR) //获取年月日

            // Calendar.MONTH is zero-based, so 1 is added to match the 01 to 12 month taken from
            // the formatted string.
            val month = c.get(Calendar.MONTH) + 1
            val day = c.get(Calendar.DAY_OF_MONTH)

            if (startYear != year) {
                return false
            } else {
                if (startMonth != month) {
                    return false
                } else {
                    if (startDay != day) {
                        return false
                    }
                }
            }
        }

        return true

    }
}
