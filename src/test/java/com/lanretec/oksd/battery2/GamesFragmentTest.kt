package com.lanretec.oksd.battery2

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.city.data.MmkvUtils
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.LocalServerRule
import testing.openTab
import testing.startMain
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class GamesFragmentTest {
    @get:Rule
    val server = LocalServerRule()

    /** Drags a finger over the view from one height to another */
    private fun View.drag(fromY: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to fromY, MotionEvent.ACTION_MOVE to toY, MotionEvent.ACTION_UP to toY)) {
            dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10f, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun teasersLoadWithTheProvidedKeyPageByPageAndRevealAnswers() {
        val games = startMain().openTab(GamesFragment::class.java)
        val list = games.requireView().findViewById<RecyclerView>(R.id.rcv_games)
        waitFor { games.adapter!!.itemCount == 5 }
        assertEquals("local-appkey-rjwjgl", MmkvUtils.getString("key_naozi"))

        fun answerButton(position: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.insolubly)
        assertEquals("查看答案", answerButton(0).text)
        answerButton(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("水", answerButton(0).text)
        answerButton(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("查看答案", answerButton(0).text)

        val refresh = games.requireView().findViewById<View>(R.id.refreshLayout)
        refresh.drag(400f, 100f)
        waitFor { games.adapter!!.itemCount == 7 }
        assertEquals("温度计", games.adapter!!.data[6].answer)
        refresh.drag(400f, 100f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, games.page)

        refresh.drag(100f, 400f)
        waitFor { games.adapter!!.itemCount == 5 }
        assertEquals(1, games.page)
    }
}
