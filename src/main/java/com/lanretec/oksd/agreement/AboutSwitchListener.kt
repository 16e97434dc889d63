package com.lanretec.oksd.agreement

import android.widget.CompoundButton
import app.client.legal.net.Action

object AboutSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        Action.getInstance().setChecked(isChecked)
    }
}
