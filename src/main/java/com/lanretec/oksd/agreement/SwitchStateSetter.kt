/*
 * When invoked, writes the checked value given at construction into the shared SwitchSettings
 * instance.
 */
package com.lanretec.oksd.agreement

import app.prefs.store.SwitchSettings

class SwitchStateSetter(
    val isChecked: Boolean
) : () -> Unit {
    override fun invoke() {
        SwitchSettings.getInstance().isOn = isChecked
    }
}
