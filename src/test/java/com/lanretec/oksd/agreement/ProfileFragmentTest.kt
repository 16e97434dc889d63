package com.lanretec.oksd.agreement

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.client.legal.net.AgreementStore
import app.city.data.MmkvUtils
import app.ui.dialog.BaseCardDialog
import com.lanretec.oksd.MainActivity
import com.lanretec.oksd.vvcf.AgreementActivity
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.LocalServerRule
import testing.fromHome
import testing.next
import testing.startMain
import testing.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    @get:Rule
    val server = LocalServerRule()

    /** The "我的" tab of the main screen, opened as the user does */
    private fun openProfile(): MainActivity {
        val main = startMain()
        main.findViewById<View>(R.id.ll_tabs).let { (it as android.view.ViewGroup).getChildAt(2).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as BaseCardDialog

    @Test
    fun profileTabAndSettingsPageShowTheirItems() {
        val main = openProfile()
        assertEquals(2, main.currentTab)
        assertEquals("我的", main.findViewById<TextView>(R.id.tv_title).text)

        val settings = startMain().fromHome<AgreementManager>(R.id.iv_setting)
        assertEquals("V 1.0.0", settings.findViewById<TextView>(R.id.tv_version).text)
    }

    @Test
    fun aboutPageShowsTheVersion() {
        val main = openProfile()
        main.tap(R.id.rl_about)

        val about = main.next<AboutActivity>()
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text)
    }

    @Test
    fun protocolPageFetchesTheListWhenMissingThenLoadsIt() {
        val main = openProfile()
        MmkvUtils.put("privacy_agreement", "")
        main.tap(R.id.rl_ys)

        val page = main.next<AgreementActivity>()
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        waitFor { web.lastLoadedUrl != null }
        assertEquals(System.getProperty("app.server") + "/protocol/privacy.html", web.lastLoadedUrl)
    }

    @Test
    fun sameVersionIsReportedAsLatest() {
        val main = openProfile()
        main.tap(R.id.rl_update)

        waitFor { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
    }

    @Test
    fun feedbackIsSentAndAnEmptyOneRefused() {
        val main = openProfile()
        main.tap(R.id.rl_fb)
        val feedback = main.next<FeedbackActivity>()

        feedback.tap(R.id.tv_submit)
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertTrue(server.server.feedback.isEmpty())

        feedback.findViewById<EditText>(R.id.et_content).setText("清理很快")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        feedback.tap(R.id.tv_submit)
        waitFor { feedback.isFinishing }
        assertEquals(1, server.server.feedback.size)
        assertTrue(server.server.feedback[0].contains("清理很快"))
        assertTrue(server.server.feedback[0].contains("rjwjgl"))
    }

    @Test
    fun cancellingTheAccountDialogsLeavesConsent() {
        val main = openProfile()
        main.tap(R.id.rl_delete)
        latestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        main.tap(R.id.rl_delete_user)
        latestDialog().findViewById<View>(R.id.tv_cancel).performClick()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(AgreementStore.isAgreed())
        assertFalse(main.isFinishing)
    }

    @Test
    fun cancellingTheAccountClearsConsentAndExits() {
        val main = openProfile()
        main.tap(R.id.rl_delete)
        latestDialog().findViewById<View>(R.id.tv_sure).performClick()
        latestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(AgreementStore.isAgreed())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(AgreementStore.isAgreed())
        assertTrue(main.isFinishing)
    }

    @Test
    fun revokingConsentClearsItAndExits() {
        val main = openProfile()
        main.tap(R.id.rl_delete_user)
        latestDialog().findViewById<View>(R.id.tv_sure).performClick()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(AgreementStore.isAgreed())
        assertTrue(main.isFinishing)
    }

    @Test
    fun switchStateSurvivesReopeningEitherPage() {
        val main = openProfile()
        main.findViewById<CheckBox>(R.id.cb_switch).performClick()
        main.finish()

        assertFalse(openProfile().findViewById<CheckBox>(R.id.cb_switch).isChecked)
        val settings = Robolectric.buildActivity(AgreementManager::class.java).setup().get()
        val box = settings.findViewById<CheckBox>(R.id.cb_switch)
        assertFalse(box.isChecked)
        box.performClick()
        settings.finish()
        assertTrue(Robolectric.buildActivity(AgreementManager::class.java).setup().get().findViewById<CheckBox>(R.id.cb_switch).isChecked)
    }
}
