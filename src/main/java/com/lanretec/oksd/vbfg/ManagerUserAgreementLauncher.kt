/*
 * Reacts to a click by logging the "yhxy" analytics event inside manager.loadInter, then opening
 * the "user_agreement" page through WebPageStarter with a fixed title string.
 */
package com.lanretec.oksd.vbfg

import com.lanretec.oksd.agreement.AgreementManager
import app.city.data.ClickHelper
import app.util2.loadInter
import app.cache.page.share.WebPageStarter
import com.umeng.analytics.MobclickAgent

class ManagerUserAgreementLauncher(private val manager: AgreementManager) : ClickHelper.Action {
    override fun onClick() {
        manager.loadInter {
            MobclickAgent.onEvent(manager, "yhxy")
            WebPageStarter.open(
                manager, "user_agreement", "用户协议"
            )
        }
    }
}
