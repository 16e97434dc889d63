package com.lanretec.oksd.agreement

import app.agreement.page.AgreementActivity
import app.util.ad.loadInfoFlowAd
import app.view.click.ClickHelper

class ListAgreementTask(val agreementManager: SPWNF) : ClickHelper.Action {
    override fun run() {
        agreementManager.loadInfoFlowAd {
            AgreementActivity.Launcher.start(
                agreementManager,
                "detailed_list_agreement",
                "\u6536\u96c6\u4e2a\u4eba\u4fe1\u606f\u660e\u793a\u6e05\u5355"
            )
        }
    }
}
