package com.lanretec.oksd.agreement

import app.settings.data.SettingsStore

class SPWUTClosure5x1(
    val isChecked: Boolean
) : () -> Unit {
    override fun invoke() {
        SettingsStore.getInstance().isChecked = isChecked
    }
}
