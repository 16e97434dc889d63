/*
 * One stateless listener object can be attached to any number of compound buttons, all of which
 * drive one shared flag.
 */
package com.lanretec.oksd.agreement

import android.widget.CompoundButton
import app.prefs.store.SwitchSettings

/**
 * 勾选状态监听器，将勾选状态同步到单例
 */
object PrivacyCheckListener :CompoundButton.OnCheckedChangeListener {
    /**
     * buttonView is never read, so whichever attached button changed last sets the flag.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SwitchSettings.getInstance().isOn = isChecked
    }
}
