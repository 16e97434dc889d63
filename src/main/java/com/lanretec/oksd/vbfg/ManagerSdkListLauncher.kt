/*
 * Reacts to a click by opening the "sdk_list_agreement" page through WebPageStarter inside
 * manager.loadInter; unlike the other launchers here, it logs no analytics event.
 */
package com.lanretec.oksd.vbfg

import com.lanretec.oksd.agreement.AgreementManager
import app.city.data.ClickHelper
import app.util2.loadInter
import app.cache.page.share.WebPageStarter

class ManagerSdkListLauncher(private val manager: AgreementManager) : ClickHelper.Action {
    override fun onClick() {
        manager.loadInter {
            WebPageStarter.open(
                manager, "sdk_list_agreement", "第三方SDK列表"
            )
        }
    }
}
