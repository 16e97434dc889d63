package com.lanretec.oksd.vbfg

import app.city.data.ClickHelper
import app.util2.ext.loadInfoFlowAd
import app.web.page.WebPageActivity
import com.umeng.analytics.MobclickAgent

class SPWNFClosure12(private val manager: SPWNF) : ClickHelper.Action {
    override fun run() {
        loadInfoFlowAd(manager) {
            MobclickAgent.onEvent(manager, "ysxy")
            WebPageActivity.start(
                manager, "privacy_agreement", "隐私协议"
            )
        }
    }
}
