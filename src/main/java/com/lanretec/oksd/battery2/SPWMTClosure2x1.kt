package com.lanretec.oksd.battery2

import com.lanretec.oksd.zsdw.SPWMTClosure2

class SPWMTClosure2x1(private val clearClickAction: SPWMTClosure2) : () -> Unit {
    override fun invoke() {
        val activity: WasteDocsActivity = clearClickAction.activity
        activity.deleteSelected()
    }
}
