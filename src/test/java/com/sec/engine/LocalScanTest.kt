package com.sec.engine

import android.app.Application
import com.sec.engine.app.info.AppSession
import com.sec.engine.result.ScanResultAdapter
import com.sec.engine.scan2.ScanManager
import com.sec.engine.virusdesc.cache.VirusDescLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Local scans behind the licence check: the modules are built as the init chain builds them after the licence
 * (environment, feature gate, scan manager with the engine adapter, module registry), then files are scanned.
 */
@RunWith(RobolectricTestRunner::class)
class LocalScanTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var manager: ScanManager

    @Before
    fun joinModules() {
        manager = joinScanModules(app)
    }

    private fun scan(content: String): ScanResultAdapter {
        val file = File(app.filesDir, "sample.apk").apply { writeText(content) }
        val session = AppSession().apply { apkInfo.setApkPath(file.path) }
        return ScanResultAdapter(manager.scanSingleFile(SecAntivirusEngine.SCAN_TYPE_LOCAL, session))
    }

    @Test
    fun markedFileIsMalicious() {
        val result = scan("header SECSDK-TEST-MARKER trailer")

        assertEquals("Trojan/Android.TestMarker.a[test]", result.virusName)
        assertEquals(3, result.dangerLevel)
        assertEquals("Test virus marker", result.virusDescription)
    }

    @Test
    fun emptyDescriptionFileReadsAsNone() {
        val path = File(app.filesDir, "desc.json").apply { writeText("") }.path
        var descriptions: Map<String, String>? = emptyMap()
        Thread { descriptions = VirusDescLoader.loadDescMap(path) }.apply { isDaemon = true; start(); join(5000) }
        assertNull(descriptions)
    }

    @Test
    fun otherFileIsClean() {
        val result = scan("nothing to see")

        assertEquals("", result.virusName)
        assertEquals(0, result.dangerLevel)
    }

    /** The result cache keys a file by path, size and time: unchanged, its verdict comes from the cache */
    @Test
    fun unchangedFileGetsTheCachedVerdict() {
        val file = File(app.filesDir, "cached.apk")
        fun scanAt(time: Long, content: String): String? {
            file.writeText(content)
            file.setLastModified(time)
            val session = AppSession().apply { apkInfo.setApkPath(file.path) }
            return ScanResultAdapter(manager.scanSingleFile(SecAntivirusEngine.SCAN_TYPE_LOCAL, session)).virusName
        }

        assertEquals("Trojan/Android.TestMarker.a[test]", scanAt(1_000_000_000_000, "x SECSDK-TEST-MARKER x"))
        assertEquals("Trojan/Android.TestMarker.a[test]", scanAt(1_000_000_000_000, "x same size, no mark x"))
        assertEquals("", scanAt(1_000_000_002_000, "x same size, no mark x"))
    }

    /** The danger level comes from the virus name's category; white-listed names are no virus. */
    @Test
    fun virusNameCategoryGivesTheDangerLevel() {
        fun result(virusName: String): ScanResultAdapter {
            val session = AppSession()
            session.parseConfig(arrayOf(virusName, "", ""))
            session.startPrimaryTask(SecAntivirusEngine.SCAN_TYPE_LOCAL, 0)
            session.task.refreshRank()
            return ScanResultAdapter(session)
        }

        assertEquals(2, result("RiskWare/Android.Pay.a").dangerLevel)
        assertEquals(null, result("White/Android.Known.a").virusName)
    }
}
