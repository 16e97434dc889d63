package com.lanretec.oksd.vbfg

import app.agreement.ui.AgreementDialogs
import app.city.data.ClickHelper
import app.util2.ads.loadInfoFlowAd

class SPWUTClosure10(private val owner: SPWUT) : ClickHelper.Action {
    override fun onClick() {
        owner.requireActivity().loadInfoFlowAd(navigate = {
            AgreementDialogs.showAgreement(
                owner.requireActivity(),
                "sdk_list_agreement", "第三方SDK列表"
            )
        })
    }
}
