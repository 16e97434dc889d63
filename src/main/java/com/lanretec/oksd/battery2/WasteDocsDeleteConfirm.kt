/*
 * Runs the activity's deleteSelected when invoked, reaching the activity through the given click
 * action.
 */
package com.lanretec.oksd.battery2

import com.lanretec.oksd.zsdw.WasteDocsDeleteClick

class WasteDocsDeleteConfirm(private val clearClickAction: WasteDocsDeleteClick) : () -> Unit {
    override fun invoke() {
        val activity: WasteDocsActivity = clearClickAction.activity
        activity.deleteSelected()
    }
}
