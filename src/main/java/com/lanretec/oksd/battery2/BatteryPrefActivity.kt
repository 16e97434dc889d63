/*
 * Runs a timed battery-check screen that picks a random list of apps and animates them being
 * marked one by one. initListeners sets up the grid, the percentage counter and the app list, then
 * startSpeedupAnimation waits about four seconds and switches the screen to the list view.
 * startCountdown then marks one app per 300 ms tick and ends on a result view with a Lottie
 * animation and the app count. appList, adapter and tickInterval are shared across these steps,
 * and onDestroy cancels the pending timer.
 */
package com.lanretec.oksd.battery2

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanretec.oksd.xcsd.BaseActivity
import com.obvivik.weather.AppInfo
import com.ui.adapter.AppListAdapter
import com.ui.widget.CoolTextView
import com.umeng.analytics.MobclickAgent
import com.ys.clear.yjwjgl.R
import app.city.data.MmkvUtils
import app.util2.getAppList
import app.util2.loadGGNative
import app.util2.proceed
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class BatteryPrefActivity : BaseActivity() {
    private var fromGuidePage: Boolean = false
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    private var countDownTimer: CountDownTimer?=null
    override fun getLayoutId(): Int {
        return R.layout.activity_battery_pref
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops later onTick and onFinish calls from touching this activity's views after it is
        // destroyed.
        countDownTimer?.cancel()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = "耗电检测"
    }

    override fun initListeners() {
        // Both flags are set to true every time this screen starts, not only on the first visit.
        MmkvUtils.put("isFirst", true)
        MmkvUtils.put("isGuide", true)
        // The analytics event is sent only when the caller set this extra to true.
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        if (fromGuidePage) {
            MobclickAgent.onEvent(this@BatteryPrefActivity, "sjjs_course")
        }

        loadGGNative(findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // A six-column grid, stored in a LinearLayoutManager variable so the orientation can be
        // set below.
        val layoutManager: LinearLayoutManager = GridLayoutManager(this, 6)
        findViewById<RecyclerView>(R.id.rv_battery_pref_app_list).layoutManager = layoutManager
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_battery_pref_app_list).adapter = adapter
        // With no item animator, the notifyItemChanged calls in onTick redraw an item without the
        // default change animation.
        findViewById<RecyclerView>(R.id.rv_battery_pref_app_list).itemAnimator = null
        Random.nextInt(9)
        // The 4000 ms count from 0 to 100% matches the roughly four seconds that
        // startSpeedupAnimation waits.
        findViewById<CoolTextView>(R.id.number_tv_battery_pref_speedup).setDuration(4000L)
        findViewById<CoolTextView>(R.id.number_tv_battery_pref_speedup).setRange("0", "100")
        findViewById<CoolTextView>(R.id.number_tv_battery_pref_speedup).setPostfixString("%")

        findViewById<AppCompatTextView>(R.id.tv_battery_pref_tip).text = "正在分析电池使用情况…"

        startSpeedupAnimation()


        // This runs right after startSpeedupAnimation is called, but before its completion handler
        // reads appList one second or more later; nextInt(6, 25) yields 6 to 24 apps.
        appList = getAppList(Random.nextInt(6, 25))
    }

    internal fun startCountdown() {
        // The timer runs one extra interval. With 10 apps it lasts 3300 ms, so the first tick, at
        // about 3300 ms left, falls before any item is marked.
        countDownTimer = object : CountDownTimer((appList.size + 1) * tickInterval, tickInterval) {
            override fun onFinish() {
                proceed {
                    findViewById<FrameLayout>(R.id.fl_battery_pref_all).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_battery_pref_app_list).visibility = View.GONE
                    findViewById<CoolTextView>(R.id.number_tv_battery_pref_speedup).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_battery_pref_speedup).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_battery_pref).visibility = View.GONE

                    findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.lottie_battery_pref)
                        .setAnimation("battery_protect/data.json")
                    findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.lottie_battery_pref).loop(false)
                    findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.lottie_battery_pref)
                        .playAnimation()
                    findViewById<TextView>(R.id.tv_battery_pref_speedup).text = "优化完成"
                    findViewById<AppCompatTextView>(R.id.tv_battery_pref_tip).text =
                        "已关闭" + appList.size + "个耗电应用"

                }
            }

            // Marks the apps as closed one by one while the countdown runs
            override fun onTick(millisUntilFinished: Long) {
                // Turns the remaining time into an item position. With 10 apps and 2999 ms left,
                // 2999/300 = 9, so index = 10-9-1 = 0; with 299 ms left, index = 9.
                val index = appList.size - (millisUntilFinished / tickInterval).toInt() - 1
                // The second check rejects the lead-in ticks. Whenever size is not greater than
                // the quotient, index would be negative.
                if (index < appList.size && appList.size > (millisUntilFinished / tickInterval).toInt()) {
                    appList[index].isSelect = true
                    adapter.notifyItemChanged(index)
                    findViewById<RecyclerView>(R.id.rv_battery_pref_app_list).smoothScrollToPosition(index)
                }
            }

        }
        (countDownTimer as CountDownTimer).start()


    }

    private fun startSpeedupAnimation() {

        // Emits 0 to 3, starting after 1 s and then every 1 s, so completion comes about four
        // seconds later, on the main thread.
        Observable.intervalRange(0, 4, 1, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext {
        }.doOnComplete() {
            findViewById<FrameLayout>(R.id.fl_battery_pref_all).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_battery_pref_app_list).visibility = View.VISIBLE
            findViewById<CoolTextView>(R.id.number_tv_battery_pref_speedup).setDuration(4000L)
            // The counter is reused to count from 1 up to the number of apps, for example "1/12"
            // to "12/12".
            findViewById<CoolTextView>(R.id.number_tv_battery_pref_speedup).setRange("1", appList.size.toString())
            findViewById<CoolTextView>(R.id.number_tv_battery_pref_speedup).setPostfixString("/${appList.size}")
            findViewById<AppCompatTextView>(R.id.tv_battery_pref_tip).text = "正在关闭耗电应用…"
            adapter.setList(appList)
            // The countdown starts only after the adapter holds the list, because onTick indexes
            // into both.
            startCountdown()
        }.subscribe()
    }


    internal var appList: List<AppInfo> = ArrayList()

    internal val adapter = AppListAdapter(this)

    /**
     * The delay in milliseconds between marking apps; it also sets the total length of the
     * countdown.
     */
    internal val tickInterval = 300L
}
