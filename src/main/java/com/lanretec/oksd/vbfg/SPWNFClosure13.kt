package com.lanretec.oksd.vbfg

import app.city.data.ClickHelper
import app.util2.ext.loadInfoFlowAd
import app.web.page.WebPageActivity

class SPWNFClosure13(private val manager: SPWNF) : ClickHelper.Action {
    override fun run() {
        loadInfoFlowAd(manager) {
            WebPageActivity.start(
                manager, "sdk_list_agreement", "第三方SDK列表"
            )
        }
    }
}
