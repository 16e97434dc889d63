package com.lanretec.oksd.vbfg

import app.agreement.ui.AgreementDialogs
import app.city.data.ClickHelper
import app.util2.ads.loadInfoFlowAd

class SPWUTClosure12(private val owner: SPWUT) : ClickHelper.Action {
    override fun onClick() {
        owner.requireActivity().loadInfoFlowAd(navigate = {
            AgreementDialogs.showAgreement(
                owner.requireActivity(),
                "detailed_list_agreement", "收集个人信息明示清单"
            )
        })
    }
}
