/*
 * Click action that, inside the block passed to loadInter, records a MobclickAgent event and then
 * starts FeedbackActivity from the fragment's activity.
 */
package com.lanretec.oksd.agreement

import app.city.data.ClickHelper
import app.util2.loadInter
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.internals.AnkoInternals

class FeedbackLauncher(val settings: ProfileFragment) : ClickHelper.Action {
    override fun onClick() {
        settings.requireActivity().loadInter {
            MobclickAgent.onEvent(settings.requireActivity(), "yjfk")
            // The empty array means FeedbackActivity's intent carries no extras.
            AnkoInternals.internalStartActivity(
                settings.requireActivity(),
                FeedbackActivity::class.java,
                arrayOf()
            )
        }
    }
}
