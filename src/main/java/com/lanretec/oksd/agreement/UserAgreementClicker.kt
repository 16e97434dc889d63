package com.lanretec.oksd.agreement

import app.common.web.agreement.AgreementLauncher
import app.util2.loadInfoFlowAd
import app.widget.click.ClickHelper

class UserAgreementClicker(private val fragment: SettingsFragment) : ClickHelper.Action {
    override fun showUserAgreementDialog() {
        val activity = fragment.requireActivity()
        activity.loadInfoFlowAd {
            AgreementLauncher.showAgreementDialog(
                fragment.requireActivity(),
                "user_agreement",
                "用户协议",
            )
        }
    }
}
