package com.sec.engine

import android.app.Application
import com.sec.engine.antivirus.AvSdkModule
import com.sec.engine.core.AppContext
import com.sec.engine.core.SdkContext
import com.sec.engine.core.SdkRegistry
import com.sec.engine.scan2.ScanManager
import com.sec.engine.security.DefaultScanPolicy
import com.sec.engine.security.EngineAdapter
import com.sec.engine.scan.ScanCallbackAdapter
import com.sec.engine.search.PathSource
import com.sec.engine.security.SecurityEngineFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.waitFor
import java.io.File

/**
 * Directory scans behind the licence: the modules are joined as the init chain joins them after the licence, and the
 * scan manager is driven with the path source and callback adapter that `SecAntivirusEngine.scanDir` hands it.
 */
@RunWith(RobolectricTestRunner::class)
class DirScanTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun joinModules(): ScanManager {
        System.loadLibrary("secasys")
        val env = AvSdkModule(SdkContext.initialize(app))
        com.sec.engine.scan4.ScanEngine.getInstance().init(env)
        com.sec.engine.scan4.ScanEngine.getInstance().start(env, SecurityEngineFactory().modules)
        return SdkRegistry.getModule("av") as ScanManager? ?: ScanManager(env, DefaultScanPolicy()).also {
            it.setEngineCallback(EngineAdapter(it))
            SdkRegistry.registerModules(mapOf<String, AppContext>("av" to it))
        }
    }

    private class Collect : SecScanCallback() {
        var results: List<SecScanResult>? = null
        var error: String? = null
        override fun onStartTotal(total: Int) {}
        override fun onScanStarted() {}
        override fun onScanProgress(progress: Int, scanResult: SecScanResult?) {}
        override fun onScanCompleted(scanResults: List<SecScanResult>) { results = scanResults }
        override fun onScanStopped() {}
        override fun onScanError(code: Int, message: String?) { error = message }
    }

    @Test
    fun scanDirFindsTheMarkedFile() {
        val manager = joinModules()
        val dir = File(app.filesDir, "downloads").apply { mkdirs() }
        File(dir, "bad.apk").writeText("x SECSDK-TEST-MARKER x")
        File(dir, "good.apk").writeText("nothing")
        val callback = Collect()

        val type = SecAntivirusEngine.SCAN_TYPE_LOCAL
        val code = manager.startScan(type, PathSource(listOf(dir.path), type), ScanCallbackAdapter(callback))

        assertEquals(0, code)
        waitFor { callback.results != null || callback.error != null }
        val found = callback.results!!.filter { !it.virusName.isNullOrEmpty() }
        assertEquals(listOf("Trojan/Android.TestMarker.a"), found.map { it.virusName })
    }

}
