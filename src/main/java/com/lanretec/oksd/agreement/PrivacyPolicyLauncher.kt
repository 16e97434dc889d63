package com.lanretec.oksd.agreement

import app.common.web.agreement.AgreementActivity
import app.city.data.ClickHelper
import app.util2.ad.loadInfoFlowAd

class PrivacyPolicyLauncher(val settings: SettingsFragment) : ClickHelper.Action {
    override fun onClick() {
        settings.requireActivity().loadInfoFlowAd {
            AgreementActivity.showAgreement(
                settings.requireActivity(),
                "privacy_agreement",
                "隐私政策"
            )
        }
    }
}
