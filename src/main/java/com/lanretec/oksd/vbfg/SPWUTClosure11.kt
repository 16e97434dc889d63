package com.lanretec.oksd.vbfg

import app.city.data.ClickHelper
import app.ui.dialog.CancelAccountDialog
import app.util2.ads.loadInfoFlowAd

class SPWUTClosure11(private val owner: SPWUT) : ClickHelper.Action {
    override fun onClick() {
        owner.requireActivity().loadInfoFlowAd(navigate = {
            if (owner.statusDialog == null) {
                owner.statusDialog = CancelAccountDialog(owner.requireActivity(), 0)
            }
            owner.statusDialog!!.setConfirmListener(object :
                CancelAccountDialog.OnConfirmListener {
                override fun onConfirm() {
                    owner.showLogoutDialog()
                }
            })
            owner.statusDialog!!.show()
        })
    }
}
