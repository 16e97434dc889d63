package com.lanretec.oksd.agreement

import app.prefs.store.SwitchSettings

class SPWUTClosure5x1(
    val isChecked: Boolean
) : () -> Unit {
    override fun invoke() {
        SwitchSettings.getInstance().isOn = isChecked
    }
}
