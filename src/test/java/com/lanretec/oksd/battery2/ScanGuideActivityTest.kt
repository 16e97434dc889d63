package com.lanretec.oksd.battery2

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.city.data.MmkvUtils
import com.sec.engine.SecScanCallback
import com.sec.engine.core.SdkContext
import com.sec.engine.joinScanModules
import com.sec.engine.scan.ScanCallbackAdapter
import com.sec.engine.search.InstalledPackageSource
import com.sec.engine.security.SecEngineFacade
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.fromHome
import testing.LocalServerRule
import testing.next
import testing.startMain
import testing.waitFor
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanGuideActivityTest {
    @get:Rule
    val server = LocalServerRule()

    /**
     * The virus scan from the main screen: the engine's init stops at the licence, so the scan finds nothing;
     * the scan screen reveals its placeholder rows one by one, then the result screen reports no risky app.
     */
    @Test
    fun scanEndsOnTheResultScreenWithNoRiskyApp() {
        val main = startMain()
        val guide = main.fromHome<ScanGuideActivity>(R.id.tv_phone_clean_bdcs)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))

        assertEquals(4, guide.findViewById<RecyclerView>(R.id.rc_list).adapter!!.itemCount)
        assertEquals("4个", guide.findViewById<TextView>(R.id.natv_phone_cool).text.toString())
        val result = guide.next<VirusListActivity>()
        assertEquals("共发现0个高风险应用", result.findViewById<TextView>(R.id.tv_bdcs_second_message).text.toString())
    }

    /**
     * Behind the licence: the app's scan of the installed apps (its own callback, with the source and adapter the
     * engine's facade hands the scan manager once the key check passes, the modules joined as the engine tests join
     * them) finds an app whose file carries the stand-in engine's marker; the scan screen then reveals that finding
     * in place of its placeholder rows, and the result screen lists it.
     */
    @Test
    fun findingShowsOnTheScanAndResultScreens() {
        val main = startMain()
        val apk = File(main.filesDir, "bad.apk").apply { writeText("x SECSDK-TEST-MARKER x") }
        shadowOf(main.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.bad"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.bad"; sourceDir = apk.path }
        })
        val appCallback = Class.forName("app.security.scan.antian.Action\$scanInstalledApps\$result\$1")
            .getDeclaredConstructor().apply { isAccessible = true }.newInstance() as SecScanCallback
        val type = SecEngineFacade.resolveScanType(6)
        joinScanModules(main.application)
            .startScan(type, InstalledPackageSource(SdkContext.getInstance(), true, type), ScanCallbackAdapter(appCallback))
        waitFor { !MmkvUtils.getString("antianFilterJson").isNullOrEmpty() }

        val guide = main.fromHome<ScanGuideActivity>(R.id.tv_phone_clean_bdcs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("1个", guide.findViewById<TextView>(R.id.natv_phone_cool).text.toString())
        val result = guide.next<VirusListActivity>()
        assertEquals("共发现1个高风险应用", result.findViewById<TextView>(R.id.tv_bdcs_second_message).text.toString())
    }
}
