/*
 * Shows a month calendar together with the diary entries whose stored date array equals the
 * selected day. initView seeds the header and calendar from selectedDate and wires the day-choice
 * and paging listeners. initData binds the prev, next and add buttons and attaches the list
 * adapter. refreshDiaryList is the shared path: it filters the repository by selectedDate and
 * shows or hides the list. onResult, this fragment's Callback, reloads the list and redraws the
 * calendar.
 */
package com.torvidex.xcvf

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvidex.xcvf.xcvc.zxsa.CalendarView
import com.lanretec.oksd.xcsd.LazyFragment
import com.ys.clear.yjwjgl.R
import app.util2.loadGGNative
import app.util2.loadGGVideo
import app.util2.loadInter
import app.city.data.ClickHelper
import app.city.data.LunarDateUtils
import app.ui.dialog2.DiaryItem
import app.ui.dialog2.DiaryRepository
import app.ui.dialog2.Callback
import com.gyf.immersionbar.ImmersionBar
import java.util.Date
import core.module.diary.calendar.listener.OnPagerChangeListener
import core.module.diary.calendar.listener.OnSingleChooseListener
import core.module.diary.calendar.model.CityDataSource

class DiaryCalendarFragment : LazyFragment(), Callback {
    override fun getLayoutId(): Int {
        return R.layout.fragment_diary_calendar
    }

    /**
     * Holds year, month and day at indices 0, 1 and 2, starting from today's date.
     */
    internal var selectedDate: IntArray? = LunarDateUtils.splitYmd(Date())
    internal var diaries: List<DiaryItem>? = null
    private var adapter: DiaryListAdapter? = null


    override fun initView() {
        val tvSolar = view!!.findViewById<TextView>(R.id.tv_solar)
        tvSolar.text = "${selectedDate!![0]}年${selectedDate!![1]}月" // 阳历月份

        val calendarView = view!!.findViewById<CalendarView>(R.id.calendarView)
        // The calendar takes dotted strings, "year.month" for the page and "year.month.day" for
        // the selection, and update() applies both.
        calendarView.setYearMonth("${selectedDate!![0]}.${selectedDate!![1]}")
        calendarView.setSelectedDate("${selectedDate!![0]}.${selectedDate!![1]}.${selectedDate!![2]}")
        calendarView.update()
        refreshDiaryList()

        val calendarView1 = view!!.findViewById<CalendarView>(R.id.calendarView)
        calendarView1.setOnSingleChooseListener(object : OnSingleChooseListener {
            override fun onSingleChoose(view: View?, date: CityDataSource) {
                // Only the list is refiltered here; the header text follows the paging listener
                // below instead.
                selectedDate = date.dateArray
                refreshDiaryList()
            }
        })
        val calendarView2 = view!!.findViewById<CalendarView>(R.id.calendarView)
        calendarView2!!.setOnPagerChangeListener(object : OnPagerChangeListener {
            // The header shows the paged month from date, so it can differ from the month of
            // selectedDate.
            override fun onPagerChanged(position: Int, date: IntArray) {
                Log.e(
                    "position", position.toString()
                )
                val tvSolar =  view!!.findViewById<TextView>(
                    R.id.tv_solar
                )
                tvSolar.text = "${date[0]}年${date[1]}月"
            }
        })
    }

    /**
     * status is ignored; any result triggers a reload of the list, and refresh() redraws the
     * calendar for the changed diaries.
     */
    override fun onResult(status: String) {
        refreshDiaryList()
        val calendarView =  view!!.findViewById<CalendarView>(
            R.id.calendarView
        )
        calendarView.refresh()
    }

    internal fun refreshDiaryList() {
        diaries =
            ArrayList<DiaryItem>().apply {
                for (diary in DiaryRepository.loadDiaries()) {
                    // contentEquals needs the same length and the same elements in order, so an
                    // entry matches only when all three of year, month and day equal selectedDate.
                    if (diary.photoIds.contentEquals(selectedDate!!)) {
                        add(diary)
                    }
                }
            }
        if (diaries!!.isNotEmpty()) {
            val rcvFind = view!!.findViewById<RecyclerView>(
                R.id.rcv_diary
            )
            rcvFind.visibility = View.VISIBLE
            // The cast holds because diaries was just built as an ArrayList. If adapter is still
            // null, the list is shown but its items are not updated.
            adapter?.setNewInstance(diaries as MutableList<DiaryItem>)
        } else {
            val rcvFind = view!!.findViewById<RecyclerView>(
                R.id.rcv_diary
            )
            // On no match the list is hidden, but the adapter keeps its previous items.
            rcvFind.visibility = View.GONE
        }
    }

    override fun initData() {
        requireActivity().loadGGNative(view!!.findViewById<RelativeLayout>(R.id.rl_calendar_top))
        ImmersionBar.with(requireActivity()).statusBarDarkFont(true).init()
        val ivLeft = view!!.findViewById<ImageView>(R.id.iv_left)
        ClickHelper.bindClick(ivLeft, object : ClickHelper.Action {
            override fun onClick() {
                // The empty callback means the month changes right away rather than after the
                // interstitial.
                requireActivity().loadInter {}
                val calendarView =  view!!.findViewById<CalendarView>(
                    R.id.calendarView
                )
                calendarView.prev()
            }
        })
        val ivRight = view!!.findViewById<ImageView>(R.id.iv_right)
        ClickHelper.bindClick(ivRight, object : ClickHelper.Action {
            override fun onClick() {
                requireActivity().loadInter {}
                val calendarView =  view!!.findViewById<CalendarView>(
                    R.id.calendarView
                )
                calendarView.next()
            }
        })
        val add = view!!.findViewById<ImageView>(R.id.iv_add)
        ClickHelper.bindClick(add, DiaryNewEntryClick(this))

        val llm = object : LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false) {
            // Vertical scrolling is turned off, so the list never scrolls by itself.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val rcvFind = view!!.findViewById<RecyclerView>(
            R.id.rcv_diary
        )
        rcvFind.layoutManager = llm
        adapter = DiaryListAdapter()
        val rcvFind1 = view!!.findViewById<RecyclerView>(
            R.id.rcv_diary
        )
        rcvFind1.adapter = adapter
        // position indexes diaries, which matches the adapter because both come from the same list
        // in refreshDiaryList. Passing this fragment as the Callback lets the write screen trigger
        // onResult.
        adapter?.setOnItemClickListener { adapter, view, position ->
            requireActivity().loadGGVideo {
                DiaryWriteActivity.start(
                    requireActivity(),
                    diaries!![position],
                    this@DiaryCalendarFragment
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
