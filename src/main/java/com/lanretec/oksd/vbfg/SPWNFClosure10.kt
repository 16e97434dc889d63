package com.lanretec.oksd.vbfg

import app.city.data.ClickHelper
import app.util2.ext.loadInfoFlowAd
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.startActivity

class SPWNFClosure10(private val manager: SPWNF) : ClickHelper.Action {
    override fun run() {
        loadInfoFlowAd(manager) {
            MobclickAgent.onEvent(manager, "yjfk")
            manager.startActivity<SPWMH>()
        }
    }
}
