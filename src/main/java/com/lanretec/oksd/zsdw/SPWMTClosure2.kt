package com.lanretec.oksd.zsdw

import app.city.data.ClickHelper
import app.util2.deleteFileDialog
import com.lanretec.oksd.battery2.SPWMTClosure2x1
import com.lanretec.oksd.battery2.WasteDocsActivity as SPWMT

class SPWMTClosure2(val activity: SPWMT) : ClickHelper.Action {
    override fun onClick() {
        val selectedDocuments = activity.selectedDocuments
        activity.deleteFileDialog(selectedDocuments.size, SPWMTClosure2x1(this))
    }
}
