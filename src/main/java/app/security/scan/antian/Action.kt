/*
 * Scans installed apps through the security engine, keeps only findings whose danger level is
 * above zero, and stores them as JSON under the key antianFilterJson. initSdk configures and
 * initializes the engine, and scanInstalledApps starts the scan. When the callback's
 * onScanCompleted fires, it filters the results and passes them to saveResults. loadResults later
 * reads that JSON back into VirusInfo objects and looks up each app's icon again, because icons
 * are never stored.
 */
package app.security.scan.antian

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import app.city.data.MmkvUtils
import com.dfcx.xcvf.App
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sec.engine.SecScanResult
import com.sec.engine.SecSdkConfig
import com.sec.engine.SecureGuardian
import app.cache.page.choice.ImageChoice

object Action {
    private val TAG = "Antian:"

    /**
     * Converts findings to VirusInfo, skipping the entry whose package equals
     * App.instance.sharedHelper.packageName. A null or empty input stores an empty string, which
     * loadResults reads as an empty list. If every finding is skipped, an empty JSON array is
     * stored instead.
     */
    private fun saveResults(results: List<SecScanResult>?) {
        if (results != null && results.isNotEmpty()) {
            var list = mutableListOf<VirusInfo>()
            for (i in results) {
                if (i.packageName!=App.instance.sharedHelper.packageName) {
                    var app = VirusInfo().apply {
                        level = i.dangerLevel;
                        appName = i.appName
                        virusDescription = i.virusDescription
                        packageName = i.packageName
                    }
                    list.add(app)
                }
            }
            // icon is still null here, so Gson leaves it out of the JSON; loadResults restores it
            // on read.
            MmkvUtils.put("antianFilterJson", Gson().toJson(list))
        }else{
            MmkvUtils.put("antianFilterJson", "")
        }
    }

    /**
     * Looks up the installed package and loads its icon. Any exception, such as the package no
     * longer being installed, is swallowed and yields null.
     */
    private fun getAppIcon(packageName: String): Drawable? {
        try {
            val packageManager = App.instance.sharedHelper.packageManager
            val packageInfo: PackageInfo? =
                packageManager?.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            if (null != packageInfo) {
                val iconDrawable =
                    packageInfo.applicationInfo?.loadIcon(packageManager)
                if (iconDrawable != null) {
                    return iconDrawable
                }
            }
        } catch (e: java.lang.Exception) {

        }
        return null
    }

    /**
     * An empty or null stored string gives a new empty list. Otherwise every entry with a
     * non-empty package name gets its icon looked up again, so an app removed since the scan keeps
     * a null icon.
     */
    fun loadResults(): MutableList<VirusInfo> {
        val json = MmkvUtils.getString("antianFilterJson")
        return if (TextUtils.isEmpty(json)) mutableListOf<VirusInfo>()
        else {
            val type = object : TypeToken<MutableList<VirusInfo>>() {}.type
            var data: MutableList<VirusInfo> = Gson().fromJson(json, type)
            for (i in data) {
                var pkg = i.packageName
                if (pkg.isNullOrEmpty()) continue
                else {
                    var icon=getAppIcon(pkg)
                    i.icon = icon
                }
            }
            data
        }
    }

    /**
     * Builds the engine config with networking and debug logging on, then logs the status code
     * returned by init.
     */
    fun initSdk(context: Application) {
        val config: SecSdkConfig = SecSdkConfig.Builder(context)
            .setNetworkEnabled(true)       //是否开启网络
            .setLogDebug(true).build()                   //是否开启日志输出
        val result: Int = SecureGuardian.init(config)
        Log.e(TAG, "init:$result")
    }


    /**
     * Only onScanCompleted does any work; the other callbacks are empty, so progress, stop and
     * error events save nothing.
     */
    fun scanInstalledApps(
        listener: ImageChoice? = null
    ) {
        // 扫描类型
        var result = SecureGuardian.getAvEngine().scanInstallApps(
            6,
            true,
            object : com.sec.engine.SecScanCallback() {
                override fun onStartTotal(count: Int) {
                }

                /*
                            * 扫描器开始回调
                            * */
                override fun onScanStarted() {

                }

                /*
                            * 扫描返回回调
                            * 未实现
                            * */
                override fun onScanProgress(progress: Int, result: SecScanResult?) {

                }

                /*
                            * 扫描完成回调
                            * 只保存危险等级大于0的结果
                            * */
                override fun onScanCompleted(results: MutableList<SecScanResult>?) {
                    Log.e(TAG, "onScanCompleted")
                    if (results != null) {
                        // Keeps findings with dangerLevel above zero; for example, levels 0, 2, 0,
                        // 3 leave two entries. A null results list leaves the stored data
                        // untouched.
                        var list = results.filter {
                            it.dangerLevel>0
                        }
                        Action.saveResults(list as MutableList<SecScanResult>)
                    }
                }

                /*
            * 扫描结束回调
            * */
                override fun onScanStopped() {
                }

                /*
            * 扫描错误回调
            * */
                override fun onScanError(errno: Int, error: String?) {
                }
            })
        // Logs the return value of scanInstallApps from the time of the call, not the scan
        // findings.
        Log.e(TAG, "result = $result")
    }
}
