/*
 * Shows the phone's current temperature on a progress ring and a tip line, with a button that
 * opens CpuCoolingActivity for a result. The ring, icon, text colours and button background switch
 * between a hot and a cool look. The choice depends on whether a cooling start time stored in
 * PreferenceStore lies within the last 30 minutes. Temperature text is set in initViews and again
 * on every onResume. The look is set in initViews and redone only when request 300 comes back with
 * result 301.
 */
package com.lanretec.oksd.vbgr

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.city.data.ClickHelper
import app.city.data.MmkvUtils as PreferenceStore
import com.lanretec.oksd.battery.StatsManager
import app.util2.loadGGNative
import app.util2.loadInter
import com.lanretec.oksd.battery.CpuCoolingActivity
import com.ui.widget.CircleProgressView
import com.baidu.ocr.sdk.R as BaiduR
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R
import java.util.Date

class CoolingEntryActivity : BaseActivity() {
    override fun initListeners() {
        loadGGNative(findViewById<FrameLayout>(R.id.fy_cooling))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cooling_entry
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadGGNative(findViewById<RelativeLayout>(R.id.rl_cool_top))
        // Both flags are written as true every time the views are set up.
        PreferenceStore.put("isFirst1", true)
        PreferenceStore.put("isFirst", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View? -> this.finish() }
        updateTemperatureText()
        // The launch runs inside the block passed to loadInter and uses request code 300 so
        // onActivityResult can match it.
        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_to_cooling), object : ClickHelper.Action {
            override fun onClick() = loadInter {
                this@CoolingEntryActivity.startActivityForResult(
                    Intent(this@CoolingEntryActivity, CpuCoolingActivity::class.java),
                    300
                )
            }
        })
        // Runs after updateTemperatureText, which only fills text and progress, so the colours
        // chosen here go onto views that already hold values.
        updateButtonStyle()
    }

    /**
     * Picks the look from the elapsed milliseconds since the stored start. A start 10 minutes ago
     * gives 600000, below 1800000, so the cool branch runs. A start 45 minutes ago gives 2700000,
     * which selects the hot branch.
     */
    fun updateButtonStyle() {
        // A cooling run counts as recent for 30 minutes after it started
        if (Date().time - PreferenceStore.getLong("start_cooling_time") >= 30 * 60 * 1000) {
            findViewById<CircleProgressView>(R.id.circle_progress).setBackgroundCircleColor(
                resources.getColor(
                    R.color.cooling_ring_hot
                )
            )
            findViewById<CircleProgressView>(R.id.circle_progress).setProgressColor(
                resources.getColor(R.color.cooling_hot)
            )
            findViewById<ImageView>(R.id.iv_tem).setImageResource(R.mipmap.cooling_tem_hot)
            (findViewById<TextView>(R.id.tv_temp_one))
                .setTextColor(resources.getColor(R.color.cooling_hot))
            (findViewById<TextView>(R.id.tv_temp_c))
                .setTextColor(resources.getColor(R.color.cooling_hot))
            findViewById<TextView>(R.id.tv_to_cooling).setBackgroundResource(R.drawable.bg_cooling_start)
        } else {
            findViewById<CircleProgressView>(R.id.circle_progress).setBackgroundCircleColor(
                resources.getColor(
                    R.color.cooling_ring_cool
                )
            )
            findViewById<CircleProgressView>(R.id.circle_progress).setProgressColor(
                resources.getColor(BaiduR.color.colorAccent)
            )
            findViewById<ImageView>(R.id.iv_tem).setImageResource(R.mipmap.cooling_tem_cool)
            (findViewById<TextView>(R.id.tv_temp_one))
                .setTextColor(resources.getColor(BaiduR.color.colorAccent))
            (findViewById<TextView>(R.id.tv_temp_c))
                .setTextColor(resources.getColor(BaiduR.color.colorAccent))
            findViewById<TextView>(R.id.tv_to_cooling).setBackgroundResource(R.drawable.bg_cooling_done)
        }
    }

    /**
     * Any other request or result code leaves the current look unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 300 is the cooling screen request, 301 its result after a cooling run
        if (requestCode == 300 && resultCode == 301) {
            updateButtonStyle()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the temperature on each return to the screen, but not the look, which changes
        // only through onActivityResult.
        updateTemperatureText()
    }

    /**
     * Reads the temperature from StatsManager three times. The text shows the value truncated by
     * toInt, and the ring gets it doubled. For example, 42.7 shows "42" and sets progress 85.4
     * with the second argument true.
     */
    fun updateTemperatureText() {
        var goalNum = StatsManager.getInstance().temperature

        (findViewById<TextView>(R.id.tv_temp_one)).text = goalNum.toInt().toString()
        findViewById<CircleProgressView>(R.id.circle_progress).setProgress(
            StatsManager.getInstance().temperature.toFloat() * 2,
            true
        )
        (findViewById<TextView>(R.id.tv_tem_tip)).text =
            "当前手机温度" + StatsManager.getInstance().temperature.toInt() + "°，降温可缓解手机发热"
    }
}
