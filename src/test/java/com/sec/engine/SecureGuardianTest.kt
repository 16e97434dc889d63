package com.sec.engine

import org.robolectric.RuntimeEnvironment
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The public API: init runs the whole chain and ends at the licence check, which the stand-in engine refuses. */
@RunWith(RobolectricTestRunner::class)
class SecureGuardianTest {
    @Test
    fun initStopsAtTheLicenceAndTheEngineStaysClosed() {
        val app: Application = RuntimeEnvironment.getApplication()
        val result = SecureGuardian.init(SecSdkConfig.Builder(app).setNetworkEnabled(true).setLogDebug(true).build())

        assertEquals(SecureGuardian.Result.FAILED, result)
        assertEquals("3.0.2", SecureGuardian.getSdkVersion())
        val engine = SecureGuardian.getAvEngine()
        assertEquals(SecureGuardian.Result.FAILED_UNINITIALIZED, engine.scanInstallApps(SecAntivirusEngine.SCAN_TYPE_LOCAL, true, NoCallback))
        assertNull(engine.scanFile(SecAntivirusEngine.SCAN_TYPE_LOCAL, app.packageCodePath))
    }

    private object NoCallback : SecScanCallback() {
        override fun onStartTotal(total: Int) {}
        override fun onScanStarted() {}
        override fun onScanProgress(progress: Int, scanResult: SecScanResult?) {}
        override fun onScanCompleted(scanResults: MutableList<SecScanResult>?) {}
        override fun onScanStopped() {}
        override fun onScanError(code: Int, message: String?) {}
    }
}
