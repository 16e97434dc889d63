/*
 * Writes a toggle's checked state into the shared SwitchSettings isOn flag on every change.
 */
package com.lanretec.oksd.agreement

import android.widget.CompoundButton
import app.prefs.store.SwitchSettings

object AboutSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        SwitchSettings.getInstance().isOn = isChecked
    }
}
