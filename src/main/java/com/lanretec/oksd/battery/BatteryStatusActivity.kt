/*
 * Shows a battery status screen and then hands off to PowerOptimizeActivity. If a check started
 * less than 15 minutes ago, it opens that screen at once with type 0 and closes. Otherwise it
 * calls loadGGNative on the battery layout and shows StatsManager's hours as hours and minutes. It
 * then saves the check's start time and starts a 3-second timer whose finish opens the screen with
 * type 1.
 */
package com.lanretec.oksd.battery

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.loadGGNative
import app.city.data.MmkvUtils
import com.lanretec.oksd.battery.StatsManager
import app.util2.proceed
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R
import java.util.Date
import kotlin.math.abs

class BatteryStatusActivity : BaseActivity() {
    private val countDownTimer: CountDownTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            // If the activity is already finishing when the timer ends, no screen is opened.
            if (isFinishing) return
            proceed {
                startActivity(
                    Intent(this@BatteryStatusActivity, PowerOptimizeActivity::class.java).putExtra(
                        "type",
                        1
                    )
                );finish()
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        MmkvUtils.put("isFirst", true)
        // A check within the last 15 minutes goes straight to the result screen
        if ((Date().time - MmkvUtils.getLong("start_detection_time") < 15 * 60 * 1000)) {
            startActivity(
                Intent(
                    this@BatteryStatusActivity,
                    PowerOptimizeActivity::class.java
                ).putExtra("type", 0)); finish()

        } else {
            val rlBattery = findViewById<RelativeLayout>(R.id.rl_battery)
            loadGGNative(rlBattery)
            StatsManager.getInstance().getHours()
            // When getHours is zero or negative, the time text keeps its layout default.
            if ((StatsManager.getInstance().getHours() > 0)) {
                val hour = StatsManager.getInstance().getHours().toInt()
                // Example: 2.5 hours gives hour 2 and minute (0.5 × 60) = 30, shown as "2h30m".
                val minute = ((StatsManager.getInstance().getHours() - hour) * 60).toInt()
                val spannableString: SpannableString =
                    SpannableString(abs(hour).toString() + "h" + abs(minute) + "m")
                // Only the "h" letter is set to 16dp; the digits keep the TextView's own size.
                spannableString.setSpan(
                    AbsoluteSizeSpan(16, true),
                    spannableString.indexOf("h"), spannableString.indexOf("h") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    AbsoluteSizeSpan(16, true),
                    spannableString.indexOf("m"), spannableString.indexOf("m") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val tvAvailableTime = findViewById<TextView>(R.id.tv_available_time)
                tvAvailableTime.text = spannableString
            }
            // The time is saved only on this path, so opening the screen again within 15 minutes
            // takes the early exit above.
            MmkvUtils.put("start_detection_time", Date().time)
            countDownTimer.start()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_status
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    override fun initListeners() {

    }
}
