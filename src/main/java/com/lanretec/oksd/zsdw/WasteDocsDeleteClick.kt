/*
 * Opens a delete-confirmation dialog for the waste-docs screen's current selection count and
 * passes a confirm handler tied to this action.
 */
package com.lanretec.oksd.zsdw

import app.city.data.ClickHelper
import app.util2.deleteFileDialog
import com.lanretec.oksd.battery2.WasteDocsDeleteConfirm
import com.lanretec.oksd.battery2.WasteDocsActivity

class WasteDocsDeleteClick(val activity: WasteDocsActivity) : ClickHelper.Action {
    override fun onClick() {
        val selectedDocuments = activity.selectedDocuments
        activity.deleteFileDialog(selectedDocuments.size, WasteDocsDeleteConfirm(this))
    }
}
