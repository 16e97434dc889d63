/*
 * Handles a click by asking to confirm deleting the activity's selected documents.
 */
package com.lanretec.oksd.battery2

import app.city.data.ClickHelper
import app.util2.deleteFileDialog

class ListRefreshTask(private val activity: DocumentSelectActivity) : ClickHelper.Action {
    override fun onClick() {
        val documentList = activity.selectedDocuments
        // Deletion runs inside the callback handed to the dialog, not on the click itself.
        activity.deleteFileDialog(documentList.size, {
            activity.deleteSelected()
        })
    }
}
