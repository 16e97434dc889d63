/*
 * Reacts to a confirmed consent revocation by showing a short toast and then scheduling the
 * fragment's logoutRunnable on its mainHandler.
 */
package com.lanretec.oksd.vbfg

import com.lanretec.oksd.agreement.ProfileFragment
import android.widget.Toast
import app.ui.dialog.RevokeConsentDialog

class ProfileRevokeConfirm(private val owner: ProfileFragment) : RevokeConsentDialog.OnConfirmListener {
    override fun onConfirm() {
        //撤销协议提示, 延时3s自动退出应用
        Toast.makeText(
            owner.requireActivity(),
            "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT
        ).show()
        // The 3000 ms delay matches the three seconds stated in the toast.
        owner.mainHandler.postDelayed(owner.logoutRunnable, 3000)
    }

}
