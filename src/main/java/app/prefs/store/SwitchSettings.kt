package app.prefs.store

import app.city.data.SpStore

/**
 * State of the settings pages' switch (cb_switch), kept in the app's preferences
 */
class SwitchSettings private constructor() {
    var isOn: Boolean
        get() = SpStore.getInstance("app_config").getBoolean("switch_on", true)
        set(value) = SpStore.getInstance("app_config").putBooleanAsync("switch_on", value)

    companion object {
        private val instance = SwitchSettings()

        @JvmStatic
        fun getInstance() = instance
    }
}
