/*
 * A ClickHelper.Action whose onClick, inside agreementManager.loadInter, logs an analytics event
 * and then shows a RevokeConsentDialog that is stored in the manager's navigator field.
 */
package com.lanretec.oksd.agreement

import com.lanretec.oksd.agreement.AgreementManager
import app.ui.dialog.RevokeConsentDialog
import com.lanretec.oksd.vbfg.ManagerRevokeConfirm
import app.util2.loadInter
import app.city.data.ClickHelper
import com.umeng.analytics.MobclickAgent

//显示弹窗，首次使用时创建
class PrivacyDialogTask (val agreementManager: AgreementManager) : ClickHelper.Action{
    override fun onClick() {
        agreementManager.loadInter {
            MobclickAgent.onEvent(agreementManager, "cxxy")
            // The dialog is built on the first click only, and later clicks reuse the stored
            // dialog.
            if (agreementManager.navigator == null) {
                agreementManager.navigator = RevokeConsentDialog(agreementManager)
            }
            // The confirm listener is set again on every click, before show.
            agreementManager.navigator!!.setOnConfirmListener(ManagerRevokeConfirm(agreementManager))
            agreementManager.navigator!!.show()
        }

    }

}
