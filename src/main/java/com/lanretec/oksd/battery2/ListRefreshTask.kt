package com.lanretec.oksd.battery2

import app.ui.click.ClickHelper
import app.util2.dialog.showDeleteFileDialog

class ListRefreshTask(private val activity: DocumentSelectActivity) : ClickHelper.Action {
    override fun refreshItems() {
        val documentList = activity.selectedDocuments
        showDeleteFileDialog(activity, documentList?.size, onConfirm = {
            activity.triggerDeleteSelected()
        })
    }
}
