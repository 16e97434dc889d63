package com.lanretec.oksd.qwal

import testing.laidOut
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.city.data.CityManager
import com.lanretec.oksd.qwal.cxzx.CityManageActivity
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.LocalServerRule
import testing.next
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CityListTest {
    @get:Rule
    val server = LocalServerRule()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun RecyclerView.row(position: Int): View = laidOut().findViewHolderForAdapterPosition(position)!!.itemView

    /** Chooses three cities, opens 管理 from the weather tab and taps edit; returns the screen and its city list */
    private fun manageThreeCitiesInEditMode(): Pair<CityManageActivity, RecyclerView> {
        chooseCities("北京市" to "110100", "深圳市" to "440300", "杭州市" to "330100")
        val (main, tab) = openWeatherTab()
        val page = tab.childFragmentManager.fragments.filterIsInstance<WeatherFragment>().first()
        page.requireView().findViewById<View>(R.id.tv_manage).performClick()
        val manage = main.next<CityManageActivity>()
        val list = manage.findViewById<RecyclerView>(R.id.recycler_city)
        manage.findViewById<View>(R.id.tv_edit).performClick()
        idle()
        return manage to list
    }

    @Test
    fun drawerListsTheCitiesAndOpensTheOneTapped() {
        chooseCities("北京市" to "110100", "深圳市" to "440300")
        val (main, _) = openWeatherTab()
        main.findViewById<View>(R.id.llAddress).performClick()
        idle()
        val list = main.findViewById<RecyclerView>(R.id.recycler_city)
        assertEquals("深圳市", list.row(1).findViewById<TextView>(R.id.jksud).text)

        list.row(1).findViewById<View>(R.id.ictxnp).performClick()
        idle()
        assertEquals("深圳市", main.findViewById<TextView>(R.id.tvHeadAddress).text)
        assertEquals(1, main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).currentItem)
    }

    /** The words that can be seen over the title bar's buttons (add, edit, finish): a word goes with its button */
    private fun CityManageActivity.buttonWords(): List<String> {
        window.decorView.laidOut()
        return listOf(R.id.btn_add, R.id.tv_edit, R.id.btn_finish).flatMap { id ->
            val group = findViewById<View>(id).parent as android.view.ViewGroup
            (0 until group.childCount).map(group::getChildAt).filterIsInstance<TextView>().filter { it.width > 0 && it.height > 0 }.map { it.text.toString() }
        }
    }

    @Test
    fun managementSetsTheDefaultDeletesAndLeavesEditMode() {
        val (manage, list) = manageThreeCitiesInEditMode()
        assertEquals(listOf("完成"), manage.buttonWords())
        // row 0 is the header
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.ib_delete).visibility)

        list.row(1).findViewById<View>(R.id.ib_delete).performClick()
        assertEquals("不能删除默认城市", ShadowToast.getTextOfLatestToast())
        list.row(2).findViewById<View>(R.id.tv_default).performClick()
        idle()
        assertTrue(CityManager.cityManagerList[1].isDefault)
        list.row(1).findViewById<View>(R.id.ib_delete).performClick()
        idle()
        assertEquals(listOf("深圳市", "杭州市"), CityManager.cityManagerList.map { it.city })

        manage.findViewById<View>(R.id.btn_finish).performClick()
        idle()
        assertEquals(View.GONE, list.row(1).findViewById<View>(R.id.ib_delete).visibility)
        assertEquals(listOf("添加", "编辑"), manage.buttonWords())
        assertFalse(manage.isFinishing)
    }

    @Test
    fun dragInEditModeMovesTheDraggedCity() {
        val (_, list) = manageThreeCitiesInEditMode()
        // long press 深圳市 (row 2 after the header) and drag it past the last row
        val from = list.row(2)
        val last = list.row(3).bottom.toFloat()
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, from.width / 2f, y, 0))
        touch(MotionEvent.ACTION_DOWN, from.top + from.height / 2f)
        idle()
        // the first move makes the list take the gesture from the row
        touch(MotionEvent.ACTION_MOVE, from.top + from.height / 2f)
        touch(MotionEvent.ACTION_MOVE, last)
        touch(MotionEvent.ACTION_UP, last)
        idle()
        assertEquals(listOf("北京市", "杭州市", "深圳市"), CityManager.cityManagerList.map { it.city })
    }
}
