/*
 * Shows a battery status screen. A native ad loads into each of two containers. A
 * BatteryViewModel's batteryStatus LiveData drives the percentage text, the circular and wave
 * progress views, and a level icon. The integer extra "type", which defaults to 0, picks the mode:
 * 0 shows a fixed message and a check icon, and any other value rewrites the message on each
 * update.
 */
package com.lanretec.oksd.battery

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.util2.loadGGNative
import com.ui.widget.CircleProgressView
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R
import java.util.Random

class BatteryStatusActivity2 : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_processclean2
    }

    override fun initListeners() {
        loadGGNative(findViewById(R.id.fl_container_complte))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadGGNative(findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        if (intent.getIntExtra("type",0) == 0) {
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tem).text = "无可优化项目，稍后再来吧～"
            findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.icon_lenceng_gou)
        }

        // ViewModelProviders.of(this) scopes the model to this activity, so it survives
        // configuration changes and the observer gets the latest value again after recreation.
        val model = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        model.batteryStatus.observe(this, Observer {
            val level = it.percent

            findViewById<TextView>(R.id.tv_electricity).text = "${it.percent}%"

            findViewById<CircleProgressView>(R.id.circle_progress).setProgress(it.percent.toFloat(),true)

            findViewById<WaveProgressView>(R.id.main_wp).value = it.percent.toFloat()
            // The wave uses a 0–100 scale, so a percent of 73 fills it to 73%.
            findViewById<WaveProgressView>(R.id.main_wp).maxValue = 100f

            // Bands are 0–4, 5–20, 21–50, 51–95 and above 95, so 37 shows battery3. A negative
            // level leaves the icon unchanged.
            if (level in 0..4) {
                findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.battery1)
            } else if (level in 5..20) {
                findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.battery2)
            } else if (level in 21..50) {
                findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.battery3)
            } else if (level in 51..95) {
                findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.battery5)
            } else if (level > 95) {
                findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.battery0)
            }


            // Temperature is truncated first, so 40.9 counts as 40 and gives a random 1 or 2,
            // while 41 gives 4 or 5. Below 30 it is 0.
            if (intent.getIntExtra("type",0) != 0) {
                // Displayed cooling amount depends on the current temperature range
                val tem = if (StatsManager.getInstance().temperature.toInt() >= 30 && StatsManager.getInstance().temperature.toInt() <= 40) Random().nextInt(2)+1 else if (StatsManager.getInstance().temperature.toInt() > 40) Random().nextInt(2)+4 else 0

                findViewById<TextView>(R.id.tv_tem).text = "成功降温${tem}°C"
            }

        })
    }
}
