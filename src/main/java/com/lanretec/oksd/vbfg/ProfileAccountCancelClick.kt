/*
 * Handles the cancel-account click from the profile screen. Inside the callback passed to
 * loadInter, it shows the fragment's cancel-account dialog, and confirming that dialog opens the
 * fragment's logout dialog.
 */
package com.lanretec.oksd.vbfg

import com.lanretec.oksd.agreement.ProfileFragment
import app.city.data.ClickHelper
import app.ui.dialog.CancelAccountDialog
import app.util2.loadInter

class ProfileAccountCancelClick(private val owner: ProfileFragment) : ClickHelper.Action {
    override fun onClick() {
        owner.requireActivity().loadInter(callback = {
            if (owner.statusDialog == null) {
                // The dialog is created once and cached on the fragment, so later clicks reuse it.
                // Its confirm listener is still replaced on every click.
                owner.statusDialog = CancelAccountDialog(owner.requireActivity(), 0)
            }
            owner.statusDialog!!.setConfirmListener(object :
                CancelAccountDialog.Action {
                override fun onClick() {
                    owner.showLogoutDialog()
                }
            })
            owner.statusDialog!!.show()
        })
    }
}
