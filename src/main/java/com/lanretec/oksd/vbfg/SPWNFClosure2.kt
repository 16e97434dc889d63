package com.lanretec.oksd.vbfg

import app.city.data.ClickHelper
import app.util2.ext.loadInfoFlowAd
import app.web.page.WebPageActivity
import com.umeng.analytics.MobclickAgent

class SPWNFClosure2(private val manager: SPWNF) : ClickHelper.Action {
    override fun run() {
        loadInfoFlowAd(manager) {
            MobclickAgent.onEvent(manager, "yhxy")
            WebPageActivity.start(
                manager, "user_agreement", "用户协议"
            )
        }
    }
}
