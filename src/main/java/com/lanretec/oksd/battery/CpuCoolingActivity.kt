/*
 * Runs a cooling screen that picks one of two start paths in initViews, based on the time saved
 * under "start_cooling_time". Within 30 minutes of that time it shows the cooling views and starts
 * a short countdown. Otherwise it shows icons of installed non-system apps and then starts a
 * countdown. Each countdown is a ScanProgressTimer made by startCountdown and kept in
 * countDownTimer. initCpuList fills the CPU list and starts a longer countdown.
 */
package com.lanretec.oksd.battery

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import app.util2.loadGGNative
import app.city.data.MmkvUtils as PreferenceStore
import app.cache.page.model.Feel
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R
import kotlinx.android.synthetic.main.activity_battery.*
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

class CpuCoolingActivity : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_battery;
    }

    override fun initListeners() {

    }
    /**
     * Holds the timer from the latest startCountdown call; each call overwrites it.
     */
    private var countDownTimer: CountDownTimer? = null
    private val appIcons = mutableListOf<Drawable>()
    private val appAdapter by lazy { DrawableAdapter(this) }
    /**
     * Filled by initCpuList and shown through cpuAdapter; both are internal, so code elsewhere in
     * the module can reach them.
     */
    internal var cpuItems = mutableListOf<Feel>()
    internal val cpuAdapter by lazy {  BatteryAdapter(this) }

    /**
     * Hides the app icon list and shows the CPU list with 14 fixed entries, where only the first
     * is created with true. It then runs a 14000 ms countdown at stage 2, which at a 1000 ms
     * interval gives about 14 ticks.
     */
    internal fun initCpuList() {
        tv_scan_tip.text = "手机CPU硬件降温"
        ry_app.visibility = View.GONE
        ry_phone_cpu.visibility = View.VISIBLE
        cpuItems.add(Feel("正在初始化手机内存控制程序", true))
        cpuItems.add(Feel("正在进行手机内存检测", false))
        cpuItems.add(Feel("The program began to work", false))
        cpuItems.add(Feel("phone menory performance test", false))
        cpuItems.add(Feel("Memory framents are finishing", false))
        cpuItems.add(Feel("Adjusting performance", false))
        cpuItems.add(Feel("Re acquisition memory data", false))
        cpuItems.add(Feel("正在初始化显示芯片散热程序", false))
        cpuItems.add(Feel("正在进行显示芯片检测", false))
        cpuItems.add(Feel("Display chip proofreading", false))
        cpuItems.add(Feel("Display chip performance test", false))
        cpuItems.add(Feel("Test are intelligent", false))
        cpuItems.add(Feel("The intelligent control", false))
        cpuItems.add(Feel("Re read the display chip data", false))
        ry_phone_cpu.adapter = cpuAdapter
        cpuAdapter.setNewInstance(cpuItems)
        startCountdown(14000, 2)
    }


    /**
     * Each call makes a new counter starting at 30 and passes millis twice, with a 1000 ms
     * interval, to a new ScanProgressTimer.
     */
    fun startCountdown(millis: Long,stage: Int) {
        val count = AtomicReference<Int?>(30)
        countDownTimer = ScanProgressTimer(this, stage, count,millis, millis, 1000)
        countDownTimer?.start()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadGGNative(findViewById(R.id.rl_cooling))
        // This flag is written on every launch, before the time check runs.
        PreferenceStore.put("isFirst1", true)
        // Cooled within the last 30 minutes: skip the app scan
        if ((Date().time - PreferenceStore.getLong("start_cooling_time")) < (30 * 60 * 1000)) {
            // For example, a time saved 10 minutes ago gives 600000 ms, which is under 30 * 60 *
            // 1000 = 1800000, so this branch runs a 3000 ms countdown at stage 1.
            al_scan.visibility = View.GONE
            lav_cooling.visibility = View.VISIBLE
            tv_cooling_one.visibility = View.VISIBLE
            tv_cooling_two.visibility = View.VISIBLE
            startCountdown(3000, 1)
        } else {
            al_scan.visibility = View.VISIBLE
            lav_cooling.visibility = View.GONE
            tv_cooling_one.visibility = View.GONE
            tv_cooling_two.visibility = View.GONE
            initAppList()
        }
    }

    /**
     * Walks the installed packages and skips any with FLAG_SYSTEM set. It adds each icon and
     * refreshes the adapter after every add.
     */
    private fun initAppList() {
        tv_scan_tip.text = "正在扫描中"
        ry_app.adapter = appAdapter
        appAdapter.setNewInstance(appIcons)
        val installedPackages = packageManager.getInstalledPackages(0)
        for (packageInfo in installedPackages) {
            val applicationInfo = packageInfo.applicationInfo
            if (applicationInfo!!.flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM != 0) {
                continue
            }
            val icon = applicationInfo.loadIcon(packageManager)
            // Stops the loop once 24 icons are held, so at most 24 are shown.
            if (appIcons.size == 24) {
                break
            }
            appIcons.add(icon)
            appAdapter.notifyDataSetChanged()
        }
        tv_scan_tip.text = "正在清理运行程序"
        tV_scan_progress.text = "20%"
        // Runs after the loop, so the 2000 ms stage 3 countdown starts only once every icon has
        // been added.
        startCountdown(2000, 3)
    }

    /**
     * Does not call super, so pressing Back does nothing on this screen.
     */
    override fun onBackPressed() {

    }
}
