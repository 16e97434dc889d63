/*
 * Reacts to a click by logging the "zhzx" analytics event inside manager.loadInter, then showing
 * the CancelAccountDialog kept in manager.updater, whose confirm action calls
 * manager.showExitDialog.
 */
package com.lanretec.oksd.vbfg

import com.lanretec.oksd.agreement.AgreementManager
import app.city.data.ClickHelper
import app.ui.dialog.CancelAccountDialog
import app.util2.loadInter
import com.umeng.analytics.MobclickAgent

class ManagerAccountCancelClick(private val manager: AgreementManager) : ClickHelper.Action {
    override fun onClick() {
        manager.loadInter {
            MobclickAgent.onEvent(manager, "zhzx")
            // The dialog is created once and reused on later clicks
            var dialog = manager.updater
            if (dialog == null) {
                manager.updater = CancelAccountDialog(manager, 0)
                dialog = manager.updater!!
            }
            // The confirm listener is set again on every click, so the shared dialog only ever
            // holds the listener from the latest click.
            dialog.setConfirmListener(object : CancelAccountDialog.Action {
                override fun onClick() {
                    manager.showExitDialog()
                }
            })
            dialog.show()
        }
    }
}
