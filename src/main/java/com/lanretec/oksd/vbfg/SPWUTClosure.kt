package com.lanretec.oksd.vbfg

import app.city.data.ChannelUtils
import app.city.data.ClickHelper
import app.util2.ads.loadInfoFlowAd
import com.obvivik.weather.SPWPP
import com.umeng.analytics.MobclickAgent

class SPWUTClosure(private val owner: SPWUT) : ClickHelper.Action {
    override fun onClick() {
        owner.requireActivity().loadInfoFlowAd(navigate = {
            //检查新版本更新
            MobclickAgent.onEvent(owner.requireActivity(), "jcgx")
            val request = SPWPP().apply {
                appSource = "rjwjgl"
                channelName = ChannelUtils.getChannel(owner.requireActivity())
                configKey = "version_message_info"
            }
            owner.viewModel.fetchConfig(request)
        })
    }
}
