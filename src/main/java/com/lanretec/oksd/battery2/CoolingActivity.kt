/*
 * Animates a temperature reading from StatsManager's start value to its end value, then opens
 * CleanResultActivity with clean_type 2. initListeners stores the current time under
 * "cooling_time" and posts a "notifi" event, and onPause posts "show" each time the screen leaves
 * the foreground. The back key is consumed in dispatchKeyEvent, so a back key press never reaches
 * onBackPressed.
 */
package com.lanretec.oksd.battery2

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.model.weather.EventMessage
import com.lanretec.oksd.xcsd.BaseActivity
import com.ui.widget.CoolTextView
import com.umeng.analytics.MobclickAgent
import com.ys.clear.yjwjgl.R

import org.greenrobot.eventbus.EventBus

import java.util.Date

import app.util2.loadGGNative
import app.city.data.SpUtils
import com.lanretec.oksd.battery.StatsManager
import app.util2.proceed
import com.lanretec.oksd.zsdw.CleanResultActivity

class CoolingActivity : BaseActivity() {
    /**
     * Counts down 3000 ms in 1000 ms steps. onBackPressed cancels it.
     */
    val coolingTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(p0: Long) {}
        override fun onFinish() {
            if (isFinishing) {
                return
            }
        }
    }

    /**
     * Returning true for KEYCODE_BACK consumes both the down and up events. Every other key goes
     * through normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Swallow the back key while cooling
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed already finishes the activity. The calls after it still run,
        // cancelling the timer and pausing Glide requests for this activity.
        super.onBackPressed()
        coolingTimer.cancel()
        finish()
        Glide.with(this).pauseRequests()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(EventMessage.getInstance("show"))
    }

    override fun getLayoutId(): Int = R.layout.activity_cooling

    override fun initListeners() {
        // Stores the time in epoch milliseconds.
        SpUtils.getDefault().put("cooling_time", Date().time)
        EventBus.getDefault().post(EventMessage.getInstance("notifi"))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Logs a Umeng analytics event when the views are set up.
        MobclickAgent.onEvent(this@CoolingActivity, "paqlds_dcjw")

        loadGGNative(findViewById<RelativeLayout>(R.id.rl_cooling))
        findViewById<CoolTextView>(R.id.ntv_tem).setDuration(5000)
        // Both temperatures are passed as strings, and the count runs over 5000 ms.
        findViewById<CoolTextView>(R.id.ntv_tem).setRange("${StatsManager.getInstance().getStartTemperature()}", "" + StatsManager.getInstance().getEndTemperature())
        findViewById<CoolTextView>(R.id.ntv_tem).setOnEndLisenter {
            if (isFinishing) return@setOnEndLisenter
            proceed {
                val it = Intent(this@CoolingActivity, CleanResultActivity::class.java)
                // Passes clean_type 2 as an Intent extra to CleanResultActivity.
                it.putExtra("clean_type", 2)
                startActivity(it)
                finish()
            }
        }
    }
}
