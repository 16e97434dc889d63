package com.lanretec.oksd.battery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.city.data.MmkvUtils
import app.city.data.SpUtils
import com.lanretec.oksd.MainActivity
import com.lanretec.oksd.battery2.AppScanActivity
import com.lanretec.oksd.battery2.BatteryChargingActivity
import com.lanretec.oksd.battery2.BatteryIntroActivity
import com.lanretec.oksd.battery2.BatteryLoadingActivity
import com.lanretec.oksd.battery2.BatteryPrefActivity
import com.lanretec.oksd.battery2.CoolingActivity
import com.lanretec.oksd.battery2.DetectionActivity
import com.lanretec.oksd.vbgr.CoolingEntryActivity
import com.lanretec.oksd.zsdw.CleanResultActivity
import com.ys.clear.yjwjgl.R
import com.airbnb.lottie.LottieTask
import com.bumptech.glide.Glide
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.LocalServerRule
import testing.fromHome
import testing.fromTools
import testing.next
import testing.startMain
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BatteryScreensTest {
    @get:Rule
    val server = LocalServerRule()

    /** RxJava 2's timers (intervalRange) run on this clock */
    private val rxClock = TestScheduler().also { clock -> RxJavaPlugins.setComputationSchedulerHandler { clock } }

    @Before
    fun setUp() {
        SpUtils.cache.clear()
        // Lottie loads animations on its own pool of non-daemon threads, which would outlive the tests
        LottieTask.EXECUTOR = Executor { it.run() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        // Glide's threads would keep the test JVM running
        Glide.tearDown()
    }

    /**
     * Opens the first screen of a job from the main screen by its home or tools button; the battery report, which
     * only the battery status screen opens, is started directly
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> MainActivity.open(screen: Class<T>): T = when (screen) {
        AppScanActivity::class.java -> fromHome(R.id.tv_phone_clean_sjjw)
        BatteryPrefActivity::class.java -> fromHome(R.id.tv_phone_clean_hdyh)
        BatteryIntroActivity::class.java -> fromTools(R.id.rl_tools_dcjc)
        CoolingEntryActivity::class.java -> fromTools(R.id.rl_tools_cpujw)
        BatteryStatusActivity::class.java -> fromTools(R.id.rl_tools_hdyh)
        DetectionActivity::class.java -> fromTools(R.id.rl_tools_aqjc)
        else -> {
            startActivity(Intent(this, screen))
            next()
        }
    }

    /** The system's sticky battery state: level of 100, temperature in tenths of °C */
    private fun battery(level: Int, temperature: Int, status: Int = BatteryManager.BATTERY_STATUS_DISCHARGING) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion").putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
        )
    }

    private fun installApp(name: String) {
        val app = ApplicationInfo().apply { packageName = "com.example.$name"; nonLocalizedLabel = name }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = app.packageName; applicationInfo = app })
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun phoneCoolingScansAppsCountsTheTemperatureDownAndShowsTheResult() {
        battery(80, 423)
        installApp("game")
        val main = startMain()
        val scan = main.open(AppScanActivity::class.java)
        assertEquals("1个应用正在导致发热", scan.text(R.id.tv_app_size))
        idle(5)
        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.tv_start).visibility)

        scan.tap(R.id.tv_start)
        val cooling = scan.next<CoolingActivity>()
        idle(6)
        assertEquals("37", cooling.text(R.id.ntv_tem))
        val result = cooling.next<CleanResultActivity>()
        assertEquals("手机降温完成", result.text(R.id.tv_phone_clean_result_title))
        // the battery report then offers no cooling
        assertEquals("已是最优状态", main.open(PowerOptimizeActivity::class.java).text(R.id.tv_cooling))
    }

    @Test
    fun cpuCoolingChecksEveryItemThenShowsTheCoolingDone() {
        battery(80, 385)
        val entry = startMain().open(CoolingEntryActivity::class.java)
        assertEquals("38", entry.text(R.id.tv_temp_one))
        assertEquals("当前手机温度38°，降温可缓解手机发热", entry.text(R.id.tv_tem_tip))

        entry.tap(R.id.tv_to_cooling)
        val cpu = entry.next<CpuCoolingActivity>()
        idle(17)
        assertTrue(cpu.cpuItems.all { it.isComplate })
        assertEquals(301, shadowOf(cpu).resultCode)
        val result = cpu.next<BatteryStatusActivity2>()
        idle(1)
        assertEquals("80%", result.text(R.id.tv_electricity))
        assertTrue(result.text(R.id.tv_tem), result.text(R.id.tv_tem).matches(Regex("成功降温[12]°C")))
    }

    @Test
    fun cpuCoolingAgainWithinHalfAnHourHasNothingToDo() {
        MmkvUtils.put("start_cooling_time", System.currentTimeMillis())
        battery(80, 385)
        val cpu = startMain().open(CoolingEntryActivity::class.java).run {
            tap(R.id.tv_to_cooling)
            next<CpuCoolingActivity>()
        }
        idle(4)
        assertEquals("无可优化项目，稍后再来吧～", cpu.next<BatteryStatusActivity2>().text(R.id.tv_tem))
    }

    @Test
    fun batteryStatusEstimatesTheTimeLeftThenReportsTheBattery() {
        battery(55, 351)
        val status = startMain().open(BatteryStatusActivity::class.java)
        assertEquals("11h0m", status.text(R.id.tv_available_time))
        idle(4)

        val report = status.next<PowerOptimizeActivity>()
        idle(1)
        val added = MmkvUtils.getInt("addtime")
        assertTrue(added in 15..30)
        assertEquals("预计可用11小时${added}分钟", report.text(R.id.tv_available_time))
        assertEquals("延长可用时间：${added}分钟", report.text(R.id.tv_add_time))
        assertEquals("Li-ion", report.text(R.id.tv_technology))
        assertEquals("4.1V", report.text(R.id.tv_voltage))
        assertEquals("35℃", report.text(R.id.tv_temp))
        assertEquals("优秀", report.text(R.id.tv_health))

        report.tap(R.id.tv_cooling)
        assertEquals(AppScanActivity::class.java.name, shadowOf(report).nextStartedActivity.component!!.className)
    }

    @Test
    fun batteryStatusWithinAQuarterHourGoesStraightToTheReport() {
        battery(55, 351)
        val main = startMain()
        main.open(BatteryStatusActivity::class.java)
        idle(4)

        val again = main.open(BatteryStatusActivity::class.java)
        assertTrue(again.isFinishing)
        val report = again.next<PowerOptimizeActivity>()
        assertEquals(0, report.intent.getIntExtra("type", -1))
        assertEquals("1", report.text(R.id.tv_day))
    }

    @Test
    fun batterySavingClosesTheAppsOneByOne() {
        val pref = startMain().open(BatteryPrefActivity::class.java)
        rxClock.advanceTimeBy(4, TimeUnit.SECONDS)
        idle(3)
        assertTrue(pref.appList.isNotEmpty() && pref.appList.all { it.isSelect })
        assertEquals("优化完成", pref.text(R.id.tv_battery_pref_speedup))
        assertEquals("已关闭${pref.appList.size}个耗电应用", pref.text(R.id.tv_battery_pref_tip))
    }

    @Test
    fun chargingCheckShowsTheChargingBattery() {
        battery(80, 351, BatteryManager.BATTERY_STATUS_CHARGING)
        val intro = startMain().open(BatteryIntroActivity::class.java)
        intro.tap(R.id.tv_jiance)
        val loading = intro.next<BatteryLoadingActivity>()
        idle(2)

        val charging = loading.next<BatteryChargingActivity>()
        idle(1)
        assertEquals("正在充电：80%", charging.text(R.id.tv_percent))
        assertEquals("充电中", charging.text(R.id.tv_charging_way))
        assertEquals("4.1V", charging.text(R.id.tv_voltage))
        assertEquals("35°C", charging.text(R.id.tv_temp))
    }

    @Test
    fun detectionMarksEachItemSafeAndRefusesASecondStartMeanwhile() {
        val detection = startMain().open(DetectionActivity::class.java)
        detection.tap(R.id.tv_start)
        assertEquals("检测中", detection.text(R.id.tv_start))
        idle(3)
        detection.tap(R.id.tv_start)
        assertEquals("正在检测中...", ShadowToast.getTextOfLatestToast())

        rxClock.advanceTimeBy(7, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("再次检测", detection.text(R.id.tv_start))
        listOf(R.id.tv_progress_name_1, R.id.tv_progress_name_2, R.id.tv_progress_name_3)
            .forEach { assertEquals("安全", detection.text(it)) }
    }
}
