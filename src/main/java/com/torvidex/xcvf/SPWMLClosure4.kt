package com.torvidex.xcvf

import app.helper.click.ClickHelper
import app.util2.AppUtilsKt

class SPWMLClosure4(val spwml: SPWML) : ClickHelper.Action {

    override fun execute() {
        AppUtilsKt.loadInfoFlowAd(spwml, SPWMLClosure4x1(this))
    }
}
