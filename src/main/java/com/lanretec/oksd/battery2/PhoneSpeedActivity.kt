/*
 * Runs a phone speed-up screen: initViews fills a RecyclerView from getPhoneSpeedList and binds
 * the back and start buttons. Pressing start marks every listed item as "success", restarts the
 * Lottie animation from zero and starts a SpeedTickTimer whose length grows with the number of
 * items. openResultPage opens CleanResultActivity with clean_type 3 and closes this screen. The
 * timer is held in countDownTimer so onDestroy can cancel it.
 */
package com.lanretec.oksd.battery2

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.obvivik.weather.AppInfo as AppItem
import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.PackageStatusAdapter
import com.ys.clear.yjwjgl.R
import app.util2.loadGGNative
import app.util2.loadInter
import com.lanretec.oksd.zsdw.CleanResultActivity
import app.city.data.ClickHelper
import app.city.data.MmkvUtils
import app.util2.getPhoneSpeedList
import org.jetbrains.anko.internals.AnkoInternals

class PhoneSpeedActivity : BaseActivity() {


    internal val adapter = PackageStatusAdapter(this)
    /**
     * Replaced in initViews; startCountdown reads its size, so it must be filled before start is
     * pressed.
     */
    internal var items: List<AppItem> = mutableListOf()

    private var countDownTimer: CountDownTimer? = null
    /**
     * Used as the timer's tick length and as the per-item time unit in startCountdown.
     */
    internal val intervalMillis = 1000L

    override fun getLayoutId(): Int {
        return R.layout.activity_phone_speed
    }

    override fun initViews(savedInstanceState: Bundle?) {
        MmkvUtils.put("isFirst", true)
        loadGGNative(findViewById<RelativeLayout>(R.id.rl_waste))
        loadInter()
        findViewById<LottieAnimationView>(R.id.lottie_phone_speed).setProgress(0.1f)

        // 返回
        val backBtn = findViewById<ImageView>(R.id.iv_phone_speed_back)
        ClickHelper.bindClick(backBtn, object : ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }
        })

        // 开始
        val startBtn = findViewById<TextView>(R.id.tv_phone_speed_start)
        ClickHelper.bindClick(startBtn, object : ClickHelper.Action {
            override fun onClick() {
                markAllSuccess()
                resetSpeedAnimation()
                startCountdown()
                // Hiding the button stops a second press from starting another timer over the
                // stored reference.
                startBtn.visibility = View.GONE
            }
        })

        // 列表
        val recycle = findViewById<RecyclerView>(R.id.rv_phone_speed_list)
        recycle.layoutManager = LinearLayoutManager(this)
        recycle.adapter = adapter
        // With no item animator, the per-row notifyItemChanged calls redraw without change
        // animations.
        recycle.itemAnimator = null

        items = getPhoneSpeedList()
        adapter.setList(items)
    }

    override fun initListeners() {

    }

    override fun onDestroy() {
        // Cancelling here stops ticks from reaching a destroyed activity.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    private fun startCountdown() {
        // Allows one interval per item plus one; for 5 items that is 6 × 1000 = 6000 ms.
        val totalMillis = (items.size + 1) * intervalMillis
        countDownTimer = SpeedTickTimer(
            this,
            totalMillis,
            intervalMillis
        ).apply { start() }
    }


    private fun markAllSuccess() {
        for (i in 0 until items.size) {
            // This changes the shared item objects the adapter shows, and each row is then redrawn
            // by its index.
            items[i].package_name = "success"
            adapter.notifyItemChanged(i)
        }
    }


    internal fun openResultPage() {
        AnkoInternals.internalStartActivity(
            this,
            CleanResultActivity::class.java, arrayOf(
                Pair("clean_type", 3)
            )
        )
        // Finishing means back from the result page does not return here.
        finish()
    }

    private fun resetSpeedAnimation() {
        val lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottie_phone_speed)
        // The animation is rewound and replayed only when it is not already running.
        if (!lottieAnimationView.isAnimating) {
            lottieAnimationView.setProgress(0f)
            findViewById<LottieAnimationView>(R.id.lottie_phone_speed).playAnimation()
        }
    }
}
