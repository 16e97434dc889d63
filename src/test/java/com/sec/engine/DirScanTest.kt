package com.sec.engine

import android.app.Application
import com.sec.engine.core.SdkContext
import com.sec.engine.core.SdkSettings
import com.sec.engine.scan.ScanCallbackAdapter
import com.sec.engine.search.AppSource
import com.sec.engine.search.CompositeSource
import com.sec.engine.search.InstalledPackageSource
import com.sec.engine.search.PathSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.waitFor
import java.io.File

/**
 * Directory and full scans behind the licence: the modules are joined as the init chain joins them after the licence,
 * and the scan manager is driven with the sources and callback adapter that `SecAntivirusEngine.scanDir`/`scanAll`
 * hand it.
 */
@RunWith(RobolectricTestRunner::class)
class DirScanTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private class Collect : SecScanCallback() {
        var results: List<SecScanResult>? = null
        var error: String? = null
        var stopped = false
        override fun onStartTotal(total: Int) {}
        override fun onScanStarted() {}
        override fun onScanProgress(progress: Int, scanResult: SecScanResult?) {}
        override fun onScanCompleted(scanResults: List<SecScanResult>) { results = scanResults }
        override fun onScanStopped() { stopped = true }
        override fun onScanError(code: Int, message: String?) { error = message }
    }

    private val type = SecAntivirusEngine.SCAN_TYPE_LOCAL

    private fun downloads(clean: Int = 1) = File(app.filesDir, "downloads").apply {
        mkdirs()
        File(this, "bad.apk").writeText("x SECSDK-TEST-MARKER x")
        repeat(clean) { File(this, "good$it.apk").writeText("nothing $it") }
    }

    private fun scan(source: AppSource): Collect {
        val callback = Collect()
        assertEquals(0, joinScanModules(app).startScan(type, source, ScanCallbackAdapter(callback)))
        return callback
    }

    private fun Collect.found(): List<String?> {
        waitFor { results != null || error != null }
        return results!!.filter { !it.virusName.isNullOrEmpty() }.map { it.virusName }
    }

    @Test
    fun scanDirFindsTheMarkedFile() {
        val callback = scan(PathSource(listOf(downloads().path), type))

        assertEquals(listOf("Trojan/Android.TestMarker.a[test]"), callback.found())
    }

    /** `scanAll` scans the installed apps and the given directories as one source */
    @Test
    fun scanAllFindsTheMarkedFile() {
        val installed = InstalledPackageSource(SdkContext.getInstance(), true, type)
        val callback = scan(CompositeSource(listOf(installed, PathSource(listOf(downloads().path), type))))

        assertEquals(listOf("Trojan/Android.TestMarker.a[test]"), callback.found())
    }

    /**
     * `stopScan` cancels the scan the manager is running once init has marked the engine ready (as it does after the
     * licence): the callback hears it stopped, not completed
     */
    @Test
    fun stopScanStopsTheRunningScan() {
        val callback = scan(PathSource(listOf(downloads(clean = 300).path), type))

        SdkSettings.setErrorCode(0)
        try {
            SecureGuardian.getAvEngine().stopScan()
        } finally {
            SdkSettings.setErrorCode(-404)
        }

        waitFor { callback.stopped }
        assertNull(callback.results)
    }

}
