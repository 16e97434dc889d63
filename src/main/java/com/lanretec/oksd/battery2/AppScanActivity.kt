/*
 * Lists the user-installed apps and a fixed set of hardware items, then plays a count-up before
 * the start button is shown. initListeners runs the app scan and builds the hardware list, while
 * initViews loads the native view into the title bar and wires the back and start buttons. The
 * scan fills appList, passes it to appAdapter and starts CoolTextView. CoolTextView's end callback
 * shows tv_start and stops the Lottie scan animation. Tapping start opens CoolingActivity and
 * closes this screen.
 */
package com.lanretec.oksd.battery2

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.obvivik.weather.AppInfo as AppItem
import com.obvivik.weather.IconLabelItem as UnitItem
import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.IconLabelAdapter
import com.ui.adapter.AppListAdapter
import com.ui.widget.CoolTextView
import com.ys.clear.yjwjgl.R

import app.util2.loadGGNative
import app.city.data.ClickHelper
import kotlin.random.Random

class AppScanActivity : BaseActivity() {
    /**
     * Only scanInstalledApps fills this list and it is never cleared, so a second scan would add
     * duplicate entries.
     */
    val appList = mutableListOf<AppItem>()
    /**
     * Lazy, so the adapter is built on first use, once the activity instance exists.
     */
    val appAdapter by lazy { AppListAdapter(this@AppScanActivity) }
    val unitAdapter by lazy { IconLabelAdapter(this@AppScanActivity) }
    override fun getLayoutId(): Int = R.layout.activity_app_scan

    override fun initListeners() {
        scanInstalledApps()
        loadUnitList()
    }

    override fun initViews(savedInstanceState: Bundle?) {

        loadGGNative(findViewById<RelativeLayout>(R.id.rl_com_title))
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener { finish() }
        ClickHelper.bindClick(findViewById<TextView>(R.id.tv_start), object : ClickHelper.Action {
            override fun onClick() {
                startActivity(Intent(this@AppScanActivity, CoolingActivity::class.java))
                finish()
            }
        })
    }

    fun scanInstalledApps() {
        val pm = packageManager
        // With MATCH_UNINSTALLED_PACKAGES the result also includes packages that were uninstalled
        // but kept their data.
        val installedApps = pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)

        for (appInfo in installedApps) {
            // A cleared FLAG_SYSTEM bit means the app is not part of the system image, so only
            // user apps pass.
            if ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                val appName = appInfo.loadLabel(pm).toString()
                val packageName = appInfo.packageName
                val icon = appInfo.loadIcon(pm)
                // Skips this app's own package, one other named package, and any entry without an
                // icon or with an empty label.
                if ("com.ys.clear.yjwjgl" != packageName && "com.cmic.mmnes" != packageName && !packageName.equals("com.ys.clear.yjwjgl") && icon != null && !appName.isNullOrEmpty()) {
                    appList.add(AppItem(appName, packageName, icon, isSelect = false))
                }
            }
        }

        findViewById<RecyclerView>(R.id.ry_app).apply { adapter = appAdapter }.run {
            appAdapter.setList(appList)
        }
        // The label starts with the count of listed apps, not the animated number.
        findViewById<TextView>(R.id.tv_app_size).apply { text = "${appList.size}个应用正在导致发热" }

        // Count up to a random number between half and 70% of the listed apps
        val first: Int = appList.size / 2
        // second is never below first, so nextInt always gets a non-empty range. For 20 apps,
        // first is 10 and second is 14, giving 10 to 14. For 0 or 1 app, both are 0 and speed is
        // 0.
        val second: Int = (appList.size / 10.0 * 7).toInt()
        val speed: Int = Random.nextInt(first, second + 1)
        findViewById<CoolTextView>(R.id.natv_phone_cool).setDuration(4000)
        findViewById<CoolTextView>(R.id.natv_phone_cool).setRange("1", "" + speed)
        findViewById<CoolTextView>(R.id.natv_phone_cool).setOnEndLisenter {
            // Stops the callback from touching views or animations after the activity has started
            // finishing.
            if (isFinishing) return@setOnEndLisenter
            findViewById<TextView>(R.id.tv_start).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_scan).cancelAnimation()
        }
    }

    /**
     * Builds eight fixed hardware entries, each pairing a label with a mipmap icon, for
     * unitAdapter.
     */
    fun loadUnitList() {
        val list = mutableListOf<UnitItem>()
        list.add(UnitItem("CPU", R.mipmap.unit_cpu))
        list.add(UnitItem("GPU", R.mipmap.unit_gpu))
        list.add(UnitItem("电池", R.mipmap.unit_battery))
        list.add(UnitItem("RAM", R.mipmap.unit_ram))
        list.add(UnitItem("GPS", R.mipmap.unit_gps))
        list.add(UnitItem("蓝牙", R.mipmap.unit_bluetooth))
        list.add(UnitItem("WiFi", R.mipmap.unit_wifi))
        list.add(UnitItem("屏幕", R.mipmap.unit_screen))

        findViewById<RecyclerView>(R.id.ry_unit).apply { adapter = unitAdapter }.run {
            unitAdapter.setList(list)
        }
    }
}
