/*
 * Runs a staged scan screen. initListeners stores a flag, loads an ad into rl_waste, calls Action
 * to scan and load results, and passes the list to populateItems, which adds four fixed entries
 * when it is empty. A CountDownTimer then reveals one entry per interval through the shared
 * StatusListAdapter, updating a counter and scrolling the list. When the timer ends it opens
 * VirusListActivity and closes this screen. The items list, the index cursor and the adapter are
 * shared between setup and the timer callbacks, so the list must be complete before startCountDown
 * runs.
 */
package com.lanretec.oksd.battery2

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.city.data.MmkvUtils
import app.security.scan.antian.Action
import app.security.scan.antian.VirusInfo
import app.util2.loadGGNative
import com.jalmefen.cvfd.StatusListAdapter
import com.lanretec.oksd.xcsd.BaseActivity
import com.ui.widget.CoolTextView
import com.ys.clear.yjwjgl.R
import org.jetbrains.anko.internals.AnkoInternals

class ScanGuideActivity : BaseActivity() {
    /**
     * Read from the launching intent in initListeners and passed on to VirusListActivity under the
     * same key.
     */
    var fromGuidePage = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Position of the next entry to reveal; it also equals the number already shown, which is why
     * it feeds the counter text.
     */
    private var index = 0
    private val adapter = StatusListAdapter(this)
    private var items: MutableList<VirusInfo> = ArrayList()
    private val handler = Handler()
    /**
     * Delay between reveals; with four entries the timer runs 4 × 1500 = 6000 ms in total.
     */
    private var intervalMillis = 1500L

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_guide
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Must be called after items is final, because the total duration is computed once from its
     * size at this point.
     */
    private fun startCountDown() {
        // One tick per item: each tick reveals the next entry in the list
        countDownTimer = object : CountDownTimer(
            items!!.size * intervalMillis,
            intervalMillis
        ) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Each tick reads the entry at index and inserts it at that same position.
                adapter.addData(index, items!![index])
                index++
                val coolView = findViewById<CoolTextView>(R.id.natv_phone_cool)
                // The counter shows how many entries have been revealed, e.g. "3个" after the third
                // tick.
                coolView.text = "${index}个"
                val recyclerData = findViewById<RecyclerView>(R.id.rc_list)
                // index now points just past the newest entry.
                recyclerData.smoothScrollToPosition(index)
            }

            override fun onFinish() {
                // Skips navigation if the activity is already finishing, so leaving during the
                // countdown does not open the result screen.
                if (!isFinishing) {
                    AnkoInternals.internalStartActivity(
                        this@ScanGuideActivity,
                        VirusListActivity::class.java,
                        arrayOf(
                            Pair("ifFromGuidePage", fromGuidePage)
                        )
                    )
                    // Removes this screen from the back stack once the result screen is started.
                    finish()
                }
            }
        }
        countDownTimer?.start()
    }

    private fun populateItems(items: MutableList<VirusInfo>) {
        // Keeps a reference to the caller's list rather than a copy, so the placeholder entries
        // below are added to that same list.
        this.items = items
        // Placeholder entries shown when the scan produced nothing
        if (items.size == 0) {
            this.items.add(
                VirusInfo(
                    0,
                    "微信",
                    "无风险应用，请放心使用",
                    "",
                    resources.getDrawable(R.mipmap.wx, null)
                )
            )
            this.items.add(
                VirusInfo(
                    0,
                    "抖音",
                    "无风险应用，请放心使用",
                    "",
                    resources.getDrawable(R.mipmap.dy, null)
                )
            )
            this.items.add(
                VirusInfo(
                    0,
                    "支付宝",
                    "无风险应用，请放心使用",
                    "",
                    resources.getDrawable(R.mipmap.zfb, null)
                )
            )
            this.items.add(
                VirusInfo(
                    0,
                    "钉钉",
                    "无风险应用，请放心使用",
                    "",
                    resources.getDrawable(R.mipmap.dd, null)
                )
            )
        }
    }

    override fun initListeners() {
        MmkvUtils.put("isFirst", true)
        fromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        val adLayout = findViewById<RelativeLayout>(R.id.rl_waste)
        loadGGNative(adLayout)
        Action.initSdk(application)
        Action.scanInstalledApps()
        val recyclerData = findViewById<RecyclerView>(R.id.rc_list)
        recyclerData.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerData.adapter = adapter
        // With no item animator, each inserted entry appears without the default change animation.
        recyclerData.itemAnimator = null
        // Results are read after the scan call and must be assigned before populateItems and
        // startCountDown, which both depend on items.
        items = Action.loadResults()
        populateItems(items!!)
        startCountDown()
    }
}
