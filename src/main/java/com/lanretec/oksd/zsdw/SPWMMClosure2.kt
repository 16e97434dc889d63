package com.lanretec.oksd.zsdw

import app.ui.click.ClickHelper

class SPWMMClosure2(val activity: SPWMM) : ClickHelper.Action {
    override fun onStart() {
        app.ads.action.Action.loadVideoAd(activity,
            RefreshTask(this)
        )
    }
}
