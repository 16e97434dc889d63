/*
 * Handles the new-entry click on the diary calendar: it shows a toast and stops when the fragment
 * already has five diaries. Otherwise it runs loadInter, whose callback opens DiaryWriteActivity.
 */
package com.torvidex.xcvf

import android.widget.Toast
import app.city.data.ClickHelper
import app.ui.dialog2.DiaryItem
import app.util2.loadInter

class DiaryNewEntryClick(private val fragment: DiaryCalendarFragment) : ClickHelper.Action {
    override fun onClick() {
        if (fragment.diaries?.size ?: 0 >= 5) {
            Toast.makeText(
                fragment.requireActivity(),
                "同一天内，最多可写5篇日记",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        fragment.requireActivity().loadInter {
            // The new DiaryItem carries the fragment's selectedDate in photoIds, and the fragment
            // itself is passed too.
            DiaryWriteActivity.start(
                fragment.requireActivity(),
                DiaryItem(photoIds = fragment.selectedDate),
                fragment
            )
        }
    }
}
