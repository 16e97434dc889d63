package com.torvidex.xcvf

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.city.data.LunarDateUtils
import app.ui.dialog2.ConfirmDialog
import app.ui.dialog2.DiaryItem
import app.ui.dialog2.DiaryRepository
import app.util2.setDiaryId
import com.torvidex.xcvf.xcvc.zxsa.CalendarView
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.LocalServerRule
import testing.laidOut
import testing.next
import testing.openTab
import testing.startMain
import testing.unseenButtons
import java.time.Duration
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DiaryCalendarFragmentTest {
    @get:Rule
    val server = LocalServerRule()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Taps an item of the grid in the dialog shown last */
    private fun pickInLatestDialog(listId: Int, position: Int) {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(listId)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun openDiaryTab() = startMain().let { it to it.openTab(DiaryCalendarFragment::class.java) }

    /** Taps the diary page's add button and returns the page it opens to write a new entry */
    private fun newEntry(main: Activity, diary: DiaryCalendarFragment): DiaryWriteActivity {
        diary.requireView().findViewById<View>(R.id.iv_add).performClick()
        idle()
        return main.next()
    }

    /** Taps the day's first entry on the diary page and returns the page it opens */
    private fun openFirstEntry(main: Activity, diary: DiaryCalendarFragment): DiaryWriteActivity {
        diary.requireView().findViewById<RecyclerView>(R.id.rcv_diary).laidOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        return main.next()
    }

    /** The calendar's cell of today */
    private fun todayCell(calendar: CalendarView): TextView {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
        return (0 until calendar.childCount).flatMap { week ->
            (calendar.getChildAt(week) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } }
        }.first { it.text == today }
    }

    @Test
    fun entryIsWrittenKeptEditedAndDeleted() {
        val (main, diary) = openDiaryTab()
        val now = Calendar.getInstance()
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月", diary.requireView().findViewById<TextView>(R.id.tv_solar).text)

        // write: title, content, weather, mood and image
        val write = newEntry(main, diary)
        write.findViewById<EditText>(R.id.et_title).setText("周末")
        write.findViewById<EditText>(R.id.et_content).setText("去公园散步")
        write.tap(R.id.ll_select_weather)
        pickInLatestDialog(R.id.rcv_weather, 1)
        assertEquals("多云", write.findViewById<TextView>(R.id.tv_add_weather).text)
        write.tap(R.id.ll_select_feel)
        pickInLatestDialog(R.id.rcv_weather, 0)
        assertEquals("开心", write.findViewById<TextView>(R.id.tv_add_feel).text)
        write.tap(R.id.ll_img)
        pickInLatestDialog(R.id.rcv_image, 2)
        assertEquals(View.VISIBLE, write.findViewById<View>(R.id.iv_select).visibility)
        write.tap(R.id.iv_save)
        assertTrue(write.isFinishing)
        assertTrue(todayCell(diary.requireView().findViewById(R.id.calendarView)).isActivated)

        // after a restart the day's list shows the entry; open it and edit its title
        val (main2, diary2) = openDiaryTab()
        val list = diary2.requireView().findViewById<RecyclerView>(R.id.rcv_diary)
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        val read = openFirstEntry(main2, diary2)
        assertEquals("开心", read.findViewById<TextView>(R.id.tv_add_feel).text)
        assertEquals("多云", read.findViewById<TextView>(R.id.tv_add_weather).text)
        assertFalse(read.findViewById<EditText>(R.id.et_title).isEnabled)
        read.tap(R.id.iv_save)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_edit).performClick()
        idle()
        read.findViewById<EditText>(R.id.et_title).setText("周末散步")
        read.tap(R.id.iv_save)
        assertEquals(listOf("周末散步"), DiaryRepository.loadDiaries().map { it.title })

        // delete
        val again = openFirstEntry(main2, diary2)
        again.tap(R.id.iv_save)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_delete).performClick()
        idle()
        assertTrue(DiaryRepository.loadDiaries().isEmpty())
        assertEquals(View.GONE, list.visibility)
        assertFalse(todayCell(diary2.requireView().findViewById(R.id.calendarView)).isActivated)
    }

    @Test
    fun backOnAWrittenNewEntryAsksBeforeLeaving() {
        val (main, diary) = openDiaryTab()
        val write = newEntry(main, diary)
        write.findViewById<EditText>(R.id.et_title).setText("周末")
        write.findViewById<EditText>(R.id.et_content).setText("去公园散步")
        write.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        write.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        assertFalse(write.isFinishing)
    }

    @Test
    fun diaryPageEntryAndItsOptionsShowEveryButton() {
        DiaryRepository.persistAll(listOf(DiaryItem(id = 1, photoIds = LunarDateUtils.splitYmd(Date()), title = "周末", content = "内容")))
        val (main, diary) = openDiaryTab()
        assertEquals(emptyList<String>(), diary.requireView().unseenButtons())

        val read = openFirstEntry(main, diary)
        assertEquals(emptyList<String>(), read.window.decorView.unseenButtons())
        read.tap(R.id.iv_save)
        assertEquals(emptyList<String>(), ShadowDialog.getLatestDialog().window!!.decorView.unseenButtons())
    }

    @Test
    fun aNewEntryAfterAnEditKeepsTheOtherEntries() {
        val yesterday = LunarDateUtils.splitYmd(Date(System.currentTimeMillis() - 86_400_000))
        DiaryRepository.persistAll(listOf(DiaryItem(id = 1, photoIds = LunarDateUtils.splitYmd(Date()), title = "第1篇", content = "内容"),
            DiaryItem(id = 2, photoIds = yesterday, title = "第2篇", content = "内容")))
        setDiaryId(2)
        val (main, diary) = openDiaryTab()
        idle()
        val read = openFirstEntry(main, diary)
        read.tap(R.id.iv_save)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_edit).performClick()
        idle()
        read.tap(R.id.iv_save)

        val write = newEntry(main, diary)
        write.findViewById<EditText>(R.id.et_title).setText("第3篇")
        write.findViewById<EditText>(R.id.et_content).setText("内容")
        write.tap(R.id.iv_save)
        assertEquals(listOf("第1篇", "第2篇", "第3篇"), DiaryRepository.loadDiaries().sortedBy { it.id }.map { it.title })
    }

    @Test
    fun aDayTakesAtMostFiveEntries() {
        val today = LunarDateUtils.splitYmd(Date())
        DiaryRepository.persistAll((1..5).map { DiaryItem(id = it, photoIds = today, title = "第${it}篇", content = "内容") })
        val (main, diary) = openDiaryTab()
        assertEquals(5, diary.requireView().findViewById<RecyclerView>(R.id.rcv_diary).adapter!!.itemCount)

        diary.requireView().findViewById<View>(R.id.iv_add).performClick()
        idle()
        assertEquals("同一天内，最多可写5篇日记", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
