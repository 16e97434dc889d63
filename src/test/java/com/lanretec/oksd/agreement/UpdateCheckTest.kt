package com.lanretec.oksd.agreement

import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.dialog.UpdateDialog
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import testing.LocalServerRule
import testing.startMain
import testing.waitFor
import java.io.File
import kotlin.io.path.createTempDirectory

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /** The server announces version 1.2.0 while the app is 1.0.0 */
    @get:Rule
    val server = LocalServerRule {
        createTempDirectory().toFile().also { dir ->
            File("stubs/server/data").copyRecursively(dir)
            File(dir, "config.json").writeText(File(dir, "config.json").readText().replace("\"1.0.0\"", "\"1.2.0\""))
        }
    }

    @Test
    fun newerVersionShowsTheUpdateDialog() {
        val main = startMain()
        (main.findViewById<ViewGroup>(R.id.ll_tabs)).getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<android.view.View>(R.id.rl_update).performClick()

        waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        assertTrue(dialog.isShowing)

        // with no external storage 立即升级 says so and stays
        dialog.startButton.performClick()
        assertEquals("SDCard不存在或者写保护", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
    }

    /** 立即升级 downloads the new version from the server to the file the dialog installs; the user may decline it */
    @Test
    fun updateDownloadsTheNewVersion() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val main = startMain()
        (main.findViewById<ViewGroup>(R.id.ll_tabs)).getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.rl_update).performClick()
        waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog() as UpdateDialog
        assertEquals(View.VISIBLE, dialog.closeButton.visibility)

        dialog.startButton.performClick()
        waitFor { !dialog.isShowing }
        assertArrayEquals(File("stubs/server/data/files/app.apk").readBytes(), File(main.filesDir, "demoapp/demoapp.apk").readBytes())
    }
}
