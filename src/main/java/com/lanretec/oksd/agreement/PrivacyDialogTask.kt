package com.lanretec.oksd.agreement

import app.ui.dialog.RevokeConsentDialog
import app.util.ad.loadInfoFlowAd
import app.view.click.ClickHelper
import com.umeng.analytics.MobclickAgent

//显示弹窗，首次使用时创建
class PrivacyDialogTask (val agreementManager: SPWNF) : ClickHelper.Action{
    override fun run() {
        agreementManager.loadInfoFlowAd{
            MobclickAgent.onEvent(agreementManager, "cxxy")
            if (agreementManager.navigator == null) {
                agreementManager.navigator = RevokeConsentDialog(agreementManager)
            }
            agreementManager.navigator!!.setListener(SPWNFClosure5x1x1(this))
            agreementManager.navigator!!.show()
        }

    }

}
