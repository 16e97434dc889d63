package com.lanretec.oksd.battery2

import app.media.data.AudioFile
import app.util2.deleteFileDialog
import com.lanretec.oksd.zsdw.JunkCleanClick

/** Collects the selected items and deletes them once the user confirms. */
class RefreshTask(val listener: JunkCleanClick) : Function0<Unit> {
    override fun invoke() {
        val adapter = listener.activity.adapter
        val selectData =
            adapter?.data?.filter { (it as AudioFile).isChecked }
        val spwmm = listener.activity
        // With no adapter yet, the dialog shows 0 and deleteItems receives null, which it ignores.
        spwmm.deleteFileDialog(selectData?.size ?: 0) { spwmm.deleteItems(selectData) }
    }
}
