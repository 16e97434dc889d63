package com.lanretec.oksd.zsdw

import app.city.data.ClickHelper
import app.util2.deleteFileDialog
import com.lanretec.oksd.battery2.SPWMTClosure2x1
import com.lanretec.oksd.battery2.WasteDocsActivity

class SPWMTClosure2(val activity: WasteDocsActivity) : ClickHelper.Action {
    override fun onClick() {
        val selectedDocuments = activity.selectedDocuments
        activity.deleteFileDialog(selectedDocuments.size, SPWMTClosure2x1(this))
    }
}
