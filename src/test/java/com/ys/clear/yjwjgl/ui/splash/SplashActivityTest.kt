package com.ys.clear.yjwjgl.ui.splash

import android.os.Looper
import android.widget.TextView
import app.city.data.MmkvUtils
import app.city.ui.action.Action
import app.client.legal.net.AgreementStore
import com.lanretec.oksd.MainActivity
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.LocalServerRule
import testing.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule
    val server = LocalServerRule()

    private fun consentDialog(): Action = ShadowDialog.getLatestDialog() as Action

    @Test
    fun refusingConsentClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        consentDialog().findViewById<TextView>(R.id.tv_cancel).performClick()

        assertTrue(splash.isFinishing)
        assertFalse(AgreementStore.isAgreed())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun agreeingStoresConsentAndKeysThenOpensMainActivity() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(consentDialog().isShowing)

        consentDialog().findViewById<TextView>(R.id.tv_agree).performClick()

        assertTrue(AgreementStore.isAgreed())
        waitFor { MmkvUtils.getString("huoshan_sk") != null }
        assertEquals("local-ak-rjwjgl", MmkvUtils.getString("huoshan_ak"))
        assertEquals("local-sk-rjwjgl", MmkvUtils.getString("huoshan_sk"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("splash", main.getStringExtra("tag"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainScreenRebuiltByTheSystemShowsOneTab() {
        AgreementStore.setAgreed(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        main.get().selectTab(2)
        main.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        val shown = main.get().supportFragmentManager.fragments.filter { it.id == R.id.fl_content && !it.isHidden }
        assertEquals(1, shown.size)
    }

    @Test
    fun agreementUrlsComeFromTheServer() {
        AgreementStore.setAgreed(true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()

        assertNull(ShadowDialog.getLatestDialog())
        waitFor { MmkvUtils.getString("detailed_list_agreement") != null }
        val base = System.getProperty("app.server")
        assertEquals("$base/protocol/privacy.html", MmkvUtils.getString("privacy_agreement"))
        assertEquals("$base/protocol/user.html", MmkvUtils.getString("user_agreement"))
        assertEquals("$base/protocol/sdk-list.html", MmkvUtils.getString("sdk_list_agreement"))
        assertEquals("$base/protocol/personal-info.html", MmkvUtils.getString("detailed_list_agreement"))
    }
}
