/*
 * On confirm, shows a short toast and posts manager.exitRunnable to manager.delayHandler 3000 ms
 * later, matching the 3 seconds the toast text announces.
 */
package com.lanretec.oksd.vbfg

import com.lanretec.oksd.agreement.AgreementManager
import android.widget.Toast
import app.ui.dialog.RevokeConsentDialog

class ManagerRevokeConfirm(private val manager: AgreementManager) : RevokeConsentDialog.OnConfirmListener {
    override fun onConfirm() {
        Toast.makeText(manager, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
        manager.delayHandler.postDelayed(manager.exitRunnable, 3000)
    }
}
