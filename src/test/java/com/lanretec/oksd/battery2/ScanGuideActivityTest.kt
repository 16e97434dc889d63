package com.lanretec.oksd.battery2

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.fromHome
import testing.LocalServerRule
import testing.next
import testing.startMain
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanGuideActivityTest {
    @get:Rule
    val server = LocalServerRule()

    /**
     * The virus scan from the main screen: the engine's init stops at the licence, so the scan finds nothing;
     * the scan screen reveals its placeholder rows one by one, then the result screen reports no risky app.
     */
    @Test
    fun scanEndsOnTheResultScreenWithNoRiskyApp() {
        val main = startMain()
        val guide = main.fromHome<ScanGuideActivity>(R.id.tv_phone_clean_bdcs)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))

        assertEquals(4, guide.findViewById<RecyclerView>(R.id.rc_list).adapter!!.itemCount)
        assertEquals("4个", guide.findViewById<TextView>(R.id.natv_phone_cool).text.toString())
        val result = guide.next<VirusListActivity>()
        assertEquals("共发现0个高风险应用", result.findViewById<TextView>(R.id.tv_bdcs_second_message).text.toString())
    }
}
