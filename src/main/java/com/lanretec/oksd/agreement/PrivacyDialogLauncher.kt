/*
 * Handles a click by showing the profile fragment's revoke-consent dialog inside a loadInter
 * callback, with the dialog stored on the fragment between clicks.
 */
package com.lanretec.oksd.agreement

import app.city.data.ClickHelper
import app.ui.dialog.RevokeConsentDialog
import com.lanretec.oksd.vbfg.ProfileRevokeConfirm
import app.util2.loadInter

class PrivacyDialogLauncher(val settings: ProfileFragment) : ClickHelper.Action {
    override fun onClick() {
        settings.requireActivity().loadInter {
            // The dialog is created on first use and reused afterwards
            if (settings.revokeConsentDialog == null) {
                settings.revokeConsentDialog = RevokeConsentDialog(settings.requireActivity())
            }
            // The listener is set on every click, so the reused dialog always gets one built for
            // this fragment.
            settings.revokeConsentDialog!!.setOnConfirmListener(ProfileRevokeConfirm(settings))
            settings.revokeConsentDialog!!.show()
        }
    }
}
