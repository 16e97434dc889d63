/*
 * Handles the check-for-update click. Inside the loadInter callback, it logs an analytics event,
 * builds a ConfigRequest asking for the version_message_info config, and passes it to
 * viewModel.getMainUpdate.
 */
package com.lanretec.oksd.vbfg

import com.lanretec.oksd.agreement.ProfileFragment
import app.city.data.ChannelUtils
import app.city.data.ClickHelper
import app.util2.loadInter
import com.obvivik.weather.ConfigRequest
import com.umeng.analytics.MobclickAgent

class ProfileUpdateCheck(private val owner: ProfileFragment) : ClickHelper.Action {
    override fun onClick() {
        owner.requireActivity().loadInter(callback = {
            //检查新版本更新
            MobclickAgent.onEvent(owner.requireActivity(), "jcgx")
            val request = ConfigRequest().apply {
                appSource = "rjwjgl"
                // The channel is looked up from the current activity on every click rather than
                // being fixed.
                channelName = ChannelUtils.getChannel(owner.requireActivity())
                configKey = "version_message_info"
            }
            owner.viewModel.getMainUpdate(request)
        })
    }
}
