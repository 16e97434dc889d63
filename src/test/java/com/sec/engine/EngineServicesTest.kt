package com.sec.engine

import android.app.Application
import com.sec.engine.app.info.AppSession
import com.sec.engine.core.PrefsStore
import com.sec.engine.core.SdkContext
import com.sec.engine.core.SdkGlobals
import com.sec.engine.core.SdkRegistry
import com.sec.engine.core.SdkSettings
import com.sec.engine.e.a.skip.SkipExceptionHandler
import com.sec.engine.log.upload.LogSender
import com.sec.engine.report.DailyRecordStore
import com.sec.engine.result.ScanResultAdapter
import com.sec.engine.scan2.ScanManager
import com.sec.engine.scan4.ScanEngine
import com.sec.engine.security.AVLA
import com.sec.engine.security.SecEngineFacade
import com.sec.engine.security.SecurityEngineFactory
import com.sec.engine.thread.ThreadUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.LocalServerRule
import testing.waitFor
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The engine's server jobs behind the licence check: the modules are joined as init joins them after the licence
 * (log spool, environment, feature gate, SecurityEngineFactory.initModule, which starts the log sender), the
 * licence itself is never passed; the engine's servers are the local server (setting app.server).
 */
@RunWith(RobolectricTestRunner::class)
class EngineServicesTest {
    companion object {
        @get:ClassRule @JvmStatic val server = LocalServerRule()
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val engine get() = SecureGuardian.getAvEngine()

    @Before
    fun joinModulesAsInitDoes() {
        if (LogSender.sender == null) { // the engine's modules are process-wide: joined once
            System.loadLibrary("secasys")
            LogSender.init(app)
            val factory = SecurityEngineFactory()
            val env = factory.createEnv(SdkContext.initialize(app))
            // the engine config that init's asset checkers unpack (the stand-in can't), in the stand-in's plain form
            File("stubs/native/avl.json").copyTo(File(env.getPath("av"), "avl"), overwrite = true)
            File(env.getPath("av"), "avl.key").writeBytes(server.server.cloudKeyBlob()) // the local cloud's key
            ScanEngine.getInstance().init(env)
            ScanEngine.getInstance().start(env, factory.modules)
            SdkRegistry.modules.clear() // LocalScanTest may have registered its scan module alone
            factory.initModule(env)
        }
        SdkSettings.setErrorCode(0)
        SecEngineFacade.initialized.set(true)
    }

    @After
    fun closeEngine() {
        SecEngineFacade.initialized.set(false)
        SdkSettings.setErrorCode(-404)
    }

    @Test
    fun updateInstallsTheServedSignatureLibrary() {
        var info: SecCheckUpdateInfo? = null
        engine.checkUpdate(object : SecAvCheckUpdateCallback {
            override fun onStart() {}
            override fun onCompleted(checked: SecCheckUpdateInfo) { info = checked }
        })
        waitFor { info != null }
        assertEquals(SecCheckUpdateInfo.RESULT_NEEDS_UPDATE, info!!.result)
        assertEquals("20260201.aa", info!!.newVersion)

        val progress = mutableListOf<Int>()
        var result: Int? = null
        assertEquals(0, engine.update(object : SecAvUpdateCallback {
            override fun onStart() { progress += 0 }
            override fun onProgress(percent: Int) { progress += percent }
            override fun onCompleted(total: Int) { result = total }
        }))
        waitFor { result != null }

        assertTrue(result!! > 0)
        assertEquals(progress.sorted(), progress)
        assertEquals(100, progress.last())
        assertEquals("20260201.aa", AVLA.getInstance().sigLibVersion)
    }

    /** The engine version is the native engine's, the virus database version that of its signature library */
    @Test
    fun versionsNameTheEngineAndTheSignatureLibrary() {
        assertEquals(AVLA.getInstance().engineVersion, engine.engineVersion)
        assertEquals(AVLA.getInstance().sigLibVersion, engine.virusDatabaseVersion)
    }

    /** The log sender that init starts uploads its logs (or a heartbeat) when a check starts */
    @Test
    fun logSenderStartedByInitUploads() {
        assertTrue(LogSender.isRunning())
        engine.checkUpdate(object : SecAvCheckUpdateCallback {
            override fun onStart() {}
            override fun onCompleted(checked: SecCheckUpdateInfo) {}
        })
        waitFor { server.server.logUploads.isNotEmpty() }
    }

    /**
     * With the cloud switched on by the engine config (binary request under the local cloud's key), the local server's
     * rule flags the manifest hash of a sample (its list cloud-scan.json): a mixed scan takes that cloud verdict for a
     * file the local rule calls clean and keeps the local verdict for a file the cloud calls white (the config trusts
     * the cloud's black verdicts only); a cloud-only scan gives the server's verdict
     */
    @Test
    fun mixedScanMergesTheCloudVerdictWithTheLocalOne() {
        val manager = SdkRegistry.getModule("av") as ScanManager
        fun scan(type: Int, creator: String, comment: String = ""): String {
            val apk = File(app.filesDir, "$creator.apk")
            ZipOutputStream(apk.outputStream()).use {
                it.putNextEntry(ZipEntry("META-INF/MANIFEST.MF"))
                it.write("Manifest-Version: 1.0\nCreated-By: $creator\n".toByteArray())
                it.setComment(comment)
            }
            return ScanResultAdapter(manager.scanSingleFile(type, AppSession().apply { apkInfo.setApkPath(apk.path) })).virusName
        }

        assertEquals("Trojan/Android.CloudTest.a", scan(SecAntivirusEngine.SCAN_TYPE_MIX, "cloud sample"))
        assertEquals("Trojan/Android.TestMarker.a[test]", scan(SecAntivirusEngine.SCAN_TYPE_MIX, "local sample", "SECSDK-TEST-MARKER"))
        assertEquals("Trojan/Android.CloudTest.a", scan(SecAntivirusEngine.SCAN_TYPE_CLOUD, "cloud sample"))
    }

    @Test
    fun damagedFeedbackRecordsStartAnew() {
        PrefsStore(SdkContext.getInstance()).putString("HD_FB_INFO", "{damaged")
        assertTrue(DailyRecordStore("HD_FB_INFO").keys.isEmpty())
    }

    /**
     * A file that crashed its local scan thread (named, as ScanExecutor names it, for the file's cache key) gets a skip
     * record from the thread's crash handler, the engine config switching skip records on (sdk.efbf): its local scan
     * is skipped from then on
     */
    @Test
    fun fileThatCrashedTheLocalScanIsSkipped() {
        val manager = SdkRegistry.getModule("av") as ScanManager
        val apk = File(app.filesDir, "crashing.apk").apply { writeText("x SECSDK-TEST-MARKER x") }
        fun session() = AppSession().apply { apkInfo.setApkPath(apk.path) }
        fun scan() = ScanResultAdapter(manager.scanSingleFile(SecAntivirusEngine.SCAN_TYPE_LOCAL, session())).virusName
        assertEquals("Trojan/Android.TestMarker.a[test]", scan())

        val scanThread = Thread(ThreadUtils.replaceSuffix("thread3", session().apkInfo.getResolvedPath()))
        SkipExceptionHandler(SdkGlobals.getDeviceId()).onCrash(scanThread, StackOverflowError())

        assertNull(scan())
    }
}
