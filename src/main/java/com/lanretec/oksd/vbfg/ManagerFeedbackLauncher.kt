/*
 * Reacts to a click by logging the "yjfk" analytics event inside manager.loadInter, then starting
 * FeedbackActivity from the manager with Anko's startActivity.
 */
package com.lanretec.oksd.vbfg

import com.lanretec.oksd.agreement.AgreementManager
import app.city.data.ClickHelper
import com.lanretec.oksd.agreement.FeedbackActivity
import app.util2.loadInter
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.startActivity

class ManagerFeedbackLauncher(private val manager: AgreementManager) : ClickHelper.Action {
    override fun onClick() {
        manager.loadInter {
            MobclickAgent.onEvent(manager, "yjfk")
            manager.startActivity<FeedbackActivity>()
        }
    }
}
