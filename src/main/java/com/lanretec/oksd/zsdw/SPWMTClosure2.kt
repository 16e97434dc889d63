package com.lanretec.oksd.zsdw

import app.city.data.ClickHelper
import app.util2.AppUtilsKt

class SPWMTClosure2(val activity: SPWMT) : ClickHelper.Action {
    override fun onClick() {
        val selectedDocuments = activity.selectedDocuments
        AppUtilsKt.showDeleteFileDialog(activity, selectedDocuments?.size, SPWMTClosure2x1(this))
    }
}
