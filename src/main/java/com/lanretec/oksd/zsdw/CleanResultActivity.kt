/*
 * Fills a result screen whose title, message, tip and icon depend on the integer extra
 * "clean_type", read once in initViews with one branch each for types 1, 2, 3, 5 and 7. Any other
 * value leaves the layout's own defaults in place. Every view lookup goes through findCachedView,
 * which stores findViewById results in a map keyed by view id. Only type 2 starts a CountDownTimer
 * that rewrites the tip every second, and onDestroy cancels it. The back icon finishes the
 * activity whatever the type.
 */
package com.lanretec.oksd.zsdw

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R
import app.city.data.DensityUtils
import com.gyf.immersionbar.ImmersionBar

class CleanResultActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_clean_result

    /**
     * Set only in the type 2 branch and null otherwise, so the safe calls in onDestroy do nothing
     * for other types.
     */
    private var timer: CountDownTimer? = null
    /**
     * Defaults to 1 both here and as the getIntExtra fallback, so a launch without the extra shows
     * the type 1 layout.
     */
    var cleanType = 1
    override fun initViews(savedInstanceState: Bundle?) {
        // The ImmersionBar library adjusts the top bar for the status bar height, and the next
        // line switches the status bar to dark text.
        ImmersionBar.setTitleBar(this, findCachedView<RelativeLayout>(R.id.rl_phone_clean_result_top))
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val launchIntent: Intent? = intent
        // When the intent is null, no branch runs and only the back listener at the end is set.
        if (launchIntent != null) {
            cleanType = launchIntent.getIntExtra("clean_type", 1)
            when (cleanType) {
                1 -> { // 一键优化
                    findCachedView<TextView>(R.id.tv_phone_clean_result_title).text = "一键优化"
                    (findCachedView<ImageView>(R.id.iv_phone_clean_result_icon)).visibility = View.GONE
                    findCachedView<TextView>(R.id.tv_phone_clean_result_message).text =
                        "${(94..97).random()}分"
                    findCachedView<TextView>(R.id.tv_phone_clean_result_message).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34f)
                    (findCachedView<TextView>(R.id.tv_phone_clean_result_message).layoutParams as RelativeLayout.LayoutParams).apply {
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                        topMargin = DensityUtils.dpToPx(4f)
                    }.also {
                        findCachedView<TextView>(R.id.tv_phone_clean_result_message).layoutParams = it
                    }
                    // Removes any drawables the layout placed around the message text.
                    findCachedView<TextView>(R.id.tv_phone_clean_result_message)
                        .setCompoundDrawablesRelative(null, null, null, null)
                    (findCachedView<TextView>(R.id.tv_phone_clean_result_message)).visibility = View.VISIBLE
                    findCachedView<TextView>(R.id.tv_phone_clean_result_tip).text =
                        "优化完成，您的手机状态已是最佳\nWiFi信道已为最佳"
                    findCachedView<TextView>(R.id.tv_phone_clean_result_tip).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)

                    (findCachedView<TextView>(R.id.tv_phone_clean_result_tip)).visibility = View.VISIBLE
                }
                2 -> { // 手机降温
                    findCachedView<TextView>(R.id.tv_phone_clean_result_title).text = "手机降温完成"
                    findCachedView<TextView>(R.id.tv_phone_clean_result_message).text = "已完成降温"
                    (findCachedView<TextView>(R.id.tv_phone_clean_result_message)).visibility = View.VISIBLE
                    findCachedView<TextView>(R.id.tv_phone_clean_result_tip).text = "60s后达到最佳效果"
                    (findCachedView<TextView>(R.id.tv_phone_clean_result_tip)).visibility = View.VISIBLE
                    // Counts down 61 seconds in 1 second steps. The division truncates, so a tick
                    // with 60500 ms left shows "60s".
                    timer = object : CountDownTimer(61000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            findCachedView<TextView>(R.id.tv_phone_clean_result_tip).text =
                                "${millisUntilFinished / 1000}s后达到最佳效果"
                        }

                        // Nothing runs at the end, so the tip keeps whatever the last tick wrote.
                        override fun onFinish() {

                        }
                    }
                    timer?.start()
                }
                3 -> { // 加速完成
                    findCachedView<TextView>(R.id.tv_phone_clean_result_title).text = "加速完成"
                    findCachedView<TextView>(R.id.tv_phone_clean_result_message).text = "手机已达到最佳状态"
                    (findCachedView<TextView>(R.id.tv_phone_clean_result_message)).visibility = View.VISIBLE
                    findCachedView<TextView>(R.id.tv_phone_clean_result_tip).text = "快来体验更多炫酷功能吧"
                    (findCachedView<TextView>(R.id.tv_phone_clean_result_tip)).visibility = View.VISIBLE
                }
                5 -> { // wifi优化
                    (findCachedView<ImageView>(R.id.iv_phone_clean_result_icon)).visibility = View.GONE
                    findCachedView<TextView>(R.id.tv_phone_clean_result_title).text = "WiFi优化完成"
                    findCachedView<TextView>(R.id.tv_phone_clean_result_message).text = "检测完成，推荐将路由器信道设置为"
                    // The message is shrunk to 14 dp here, while the tip below is enlarged to 34
                    // dp, which swaps the usual sizes of the two lines.
                    findCachedView<TextView>(R.id.tv_phone_clean_result_message).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    (findCachedView<TextView>(R.id.tv_phone_clean_result_message).layoutParams as RelativeLayout.LayoutParams).apply {
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                    }.also {
                        findCachedView<TextView>(R.id.tv_phone_clean_result_message).layoutParams = it
                    }
                    findCachedView<TextView>(R.id.tv_phone_clean_result_message)
                        .setCompoundDrawablesRelative(null, null, null, null)
                    (findCachedView<TextView>(R.id.tv_phone_clean_result_message)).visibility = View.VISIBLE
                    findCachedView<TextView>(R.id.tv_phone_clean_result_tip).text = "165"
                    findCachedView<TextView>(R.id.tv_phone_clean_result_tip).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34f)

                    (findCachedView<TextView>(R.id.tv_phone_clean_result_tip)).visibility = View.VISIBLE
                }
                7 -> { // 手机清理
                    findCachedView<TextView>(R.id.tv_phone_clean_result_title).text = "清理垃圾完成"
                    // When the "cleanSize" string extra is present, the second message view shows
                    // the size and the tip is hidden. Otherwise the standard message, tip and icon
                    // are shown.
                    val cleanSize = intent.getStringExtra("cleanSize")
                    if (cleanSize != null) {
                        (findCachedView<TextView>(R.id.tv_phone_clean_result_message_two)).visibility = View.VISIBLE
                        (findCachedView<TextView>(R.id.tv_phone_clean_result_message)).visibility = View.GONE
                        findCachedView<TextView>(R.id.tv_phone_clean_result_message_two).text = "本次共清理垃圾$cleanSize"
                        (findCachedView<ImageView>(R.id.iv_phone_clean_result_icon)).setImageResource(R.mipmap.clean_done)
                        (findCachedView<TextView>(R.id.tv_phone_clean_result_tip)).visibility = View.GONE
                    } else {
                        (findCachedView<TextView>(R.id.tv_phone_clean_result_message_two)).visibility = View.GONE
                        (findCachedView<TextView>(R.id.tv_phone_clean_result_message)).visibility = View.VISIBLE
                        findCachedView<TextView>(R.id.tv_phone_clean_result_message).text = "手机已达到最佳状态"
                        (findCachedView<ImageView>(R.id.iv_phone_clean_result_icon)).setImageResource(R.mipmap.clean_best)
                        (findCachedView<TextView>(R.id.tv_phone_clean_result_tip)).text = "快来体验更多炫酷功能吧"
                        findCachedView<TextView>(R.id.tv_phone_clean_result_tip).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                        (findCachedView<TextView>(R.id.tv_phone_clean_result_tip)).visibility = View.VISIBLE
                    }
                }
            }
        }

        (findCachedView<ImageView>(R.id.iv_phone_clean_result_back)).setOnClickListener { finish() }
    }



    /**
     * Left empty because the only listener, on the back icon, is set at the end of initViews.
     */
    override fun initListeners() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks, which would otherwise keep writing to this activity's
        // views after it is destroyed.
        timer?.cancel()
    }

    /**
     * Created on the first lookup and keeps every view fetched by id for the life of the activity.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * The cast to T is unchecked, so asking for the wrong view type is not caught here. It fails
     * where the result is used as that type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(viewId: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // Only the first request for an id reaches findViewById, and later requests are answered
        // from the map.
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view as T
    }
}
