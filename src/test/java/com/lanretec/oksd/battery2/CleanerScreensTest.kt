package com.lanretec.oksd.battery2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.city.data.MmkvUtils
import app.ui.dialog.AppIconDialog
import app.ui.dialog.CleanConfirmDialog
import com.lanretec.oksd.zsdw.CleanResultActivity
import com.lanretec.oksd.zsdw.SPWMU
import com.lanretec.oksd.zsdw.ToolsFragment
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import app.media.data.FileSizeUtils
import testing.LocalServerRule
import testing.fromHome
import testing.fromTools
import testing.laidOut
import testing.next
import testing.openTab
import testing.startMain
import testing.unseenButtons
import testing.waitFor
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CleanerScreensTest {
    @get:Rule
    val server = LocalServerRule()


    /** An app the user installed: 便签 */
    private fun installUserApp() {
        val app = ApplicationInfo().apply { packageName = "com.example.notes"; name = "Notes"; nonLocalizedLabel = "便签" }
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = app.packageName; applicationInfo = app })
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()


    @Test
    fun homeShowsTheDevicesMemoryAndStorage() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java)).setMemoryInfo(
            android.app.ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30; availMem = 1L shl 30 })
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250)

        val main = startMain()
        assertEquals("已使用" + FileSizeUtils.formatSize(3L shl 30), main.text(R.id.tv_memory_running_size))
        assertEquals("共计" + FileSizeUtils.formatSize(4L shl 30), main.text(R.id.tv_total_memory_size))
        assertEquals("已运行" + FileSizeUtils.formatSize(750L * 4096), main.text(R.id.tv_disk_running_size))
        assertEquals("共计" + FileSizeUtils.formatSize(1000L * 4096), main.text(R.id.tv_disk_running_total_size))

        // one-key optimize needs the app list: with no user app it asks for the permission instead
        main.findViewById<View>(R.id.rl_phone_clean_yygl).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("应用列表权限"))
    }

    @Test
    fun homeAndToolsShowEveryEntryTheUserTaps() {
        val main = startMain()
        assertEquals(emptyList<String>(), main.window.decorView.laidOut().unseenButtons())
        main.openTab(ToolsFragment::class.java)
        assertEquals(emptyList<String>(), main.window.decorView.laidOut().unseenButtons())
    }

    @Test
    fun junkCleanReportsTheSizeTheUserChose() {
        val loading = startMain().fromHome<ClearRubbishLoadingActivity>(R.id.tv_phone_clean_drwql)
        idle(2)
        val rubbish = loading.next<ClearRubbishActivity>()
        val list = rubbish.findViewById<RecyclerView>(R.id.rc_clear_rubbish).laidOut()
        assertEquals(5, list.adapter!!.itemCount)
        val cache = rubbish.cacheSize
        list.getChildAt(0).findViewById<View>(R.id.iv_check_state).performClick()
        assertEquals(rubbish.totalSize - cache, rubbish.selectedSize)
        assertFalse(rubbish.findViewById<View>(R.id.iv_clear_rubbish_select).isSelected)

        rubbish.findViewById<View>(R.id.tv_clean_commit).performClick()
        val cleaning = rubbish.next<ClearRubbishCleaningActivity>()
        val size = app.media.data.FileSizeUtils.formatSize(rubbish.totalSize - cache)
        assertEquals(size, cleaning.intent.getStringExtra("cleanSize"))
        idle(2)
        val result = cleaning.next<CleanResultActivity>()
        assertEquals("清理垃圾完成", result.text(R.id.tv_phone_clean_result_title))
        assertEquals("本次共清理垃圾$size", result.text(R.id.tv_phone_clean_result_message_two))
        assertTrue(MmkvUtils.getLong("weixinCleanTime") > 0)
    }

    @Test
    fun leavingTheCleaningScreenStopsBeforeTheResult() {
        val rubbish = startMain().fromHome<ClearRubbishLoadingActivity>(R.id.tv_phone_clean_drwql).also { idle(2) }.next<ClearRubbishActivity>()
        rubbish.findViewById<View>(R.id.tv_clean_commit).performClick()
        val cleaning = rubbish.next<ClearRubbishCleaningActivity>()
        cleaning.onBackPressed()
        (ShadowDialog.getLatestDialog() as CleanConfirmDialog).findViewById<View>(R.id.dialog_phone_clean_cancel).performClick()
        assertFalse(cleaning.isFinishing) // 继续 keeps cleaning
        cleaning.onBackPressed()
        (ShadowDialog.getLatestDialog() as CleanConfirmDialog).findViewById<View>(R.id.dialog_phone_clean_sure).performClick()

        idle(3)
        assertTrue(cleaning.isFinishing)
        assertNull(shadowOf(cleaning).nextStartedActivity)
    }

    @Test
    fun speedUpMarksEachItemThenShowsTheResult() {
        val speed = startMain().fromHome<PhoneSpeedActivity>(R.id.tv_phone_clean_sjjs)
        speed.findViewById<View>(R.id.tv_phone_speed_start).performClick()
        idle(2)
        assertTrue(speed.items[0].isSelect)
        idle(3)

        val result = speed.next<CleanResultActivity>()
        assertEquals("加速完成", result.text(R.id.tv_phone_clean_result_title))
    }

    @Test
    fun oneKeyOptimizeDeletesApkLogAndTmpFilesThenShowsTheScore() {
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        val junk = listOf("old.apk", "run.log", "cache.tmp").map { File(root, it).apply { writeText("x") } }
        val kept = File(root, "notes.txt").apply { writeText("x") }
        // the loading icons turn for ever: no frames, or the clock would run with them
        ShadowChoreographer.setPaused(true)

        installUserApp()
        val optimize = startMain().fromHome<SPWMU>(R.id.rl_phone_clean_yygl)
        waitFor { junk.none { it.exists() } }
        assertTrue(kept.exists())
        idle(4)
        val result = optimize.next<CleanResultActivity>()
        assertEquals("一键优化", result.text(R.id.tv_phone_clean_result_title))
        assertTrue(result.text(R.id.tv_phone_clean_result_message).removeSuffix("分").toInt() in 94..97)
    }

    @Test
    fun wifiOptimizeEndsOnTheWifiResult() {
        val wifi = startMain().fromTools<WifiOptimizeActivity>(R.id.rl_iv_tools_wfyh)
        waitFor { shadowOf(wifi).peekNextStartedActivity() != null }

        val result = wifi.next<CleanResultActivity>()
        assertEquals("WiFi优化完成", result.text(R.id.tv_phone_clean_result_title))
        assertEquals("165", result.text(R.id.tv_phone_clean_result_tip))
    }

    @Test
    fun uninstallListsUserAppsAndAsksTheSystemToRemoveOne() {
        installUserApp()
        val uninstall = startMain().fromHome<UninstallActivity>(R.id.iv_phone_clean_yjyh)
        idle(1)
        val list = uninstall.findViewById<RecyclerView>(R.id.recycle).laidOut()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("便签", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text)
        list.getChildAt(0).findViewById<View>(R.id.tvLabel).performClick()
        (ShadowDialog.getLatestDialog() as AppIconDialog).findViewById<View>(R.id.tv_sure).performClick()

        val delete = shadowOf(uninstall).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("package:com.example.notes", delete.dataString)
        val requested = uninstall.packageManager.getPackageInfo(uninstall.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        assertTrue(Manifest.permission.REQUEST_DELETE_PACKAGES in requested!!)
    }
}
