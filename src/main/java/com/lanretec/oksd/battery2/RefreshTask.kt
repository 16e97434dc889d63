package com.lanretec.oksd.battery2

import com.app.util.deleteWithConfirm
import com.xcvd.xccv.MusicItem

/** Collects the selected items and deletes them once the user confirms. */
class RefreshTask(val listener: SPWMMClosure2) : Function0<Unit> {
    override fun invoke() {
        val adapter = listener.activity.adapter
        val selectData =
            adapter?.data?.filter { (it as MusicItem).isSelected }
        val spwmm = listener.activity
        spwmm.deleteWithConfirm(selectData?.size ?: 0) { spwmm.deleteItems(selectData) }
    }
}
