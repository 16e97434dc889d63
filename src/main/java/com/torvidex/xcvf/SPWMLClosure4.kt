package com.torvidex.xcvf

import app.city.data.ClickHelper
import app.util2.loadInter

class SPWMLClosure4(val spwml: DiaryWriteActivity) : ClickHelper.Action {

    override fun onClick() {
        spwml.loadInter(SPWMLClosure4x1(spwml))
    }
}
