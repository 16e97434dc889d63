package com.lanretec.oksd.agreement

import app.city.data.ClickHelper
import app.ui.dialog.RevokeConsentDialog
import app.util2.ad.loadInfoFlowAd

class PrivacyDialogLauncher(val settings: SettingsFragment) : ClickHelper.Action {
    override fun onClick() {
        settings.requireActivity().loadInfoFlowAd {
            // The dialog is created on first use and reused afterwards
            if (settings.helper == null) {
                settings.helper = RevokeConsentDialog(settings.requireActivity())
            }
            settings.helper!!.setListener(SPWUTClosure13x1x1(this))
            settings.helper!!.show()
        }
    }
}
