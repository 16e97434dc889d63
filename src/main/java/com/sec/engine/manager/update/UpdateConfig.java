/*
 * Reads av.update settings as integers, falling back to a fixed default whenever a value is
 * absent, not a String or not parseable, and turns the tc setting from days into milliseconds.
 */
package com.sec.engine.manager.update;

import android.text.TextUtils;

import com.sec.engine.config.ChainedConfig;

/**
 * Update configuration accessor for the av module.
 */
public final class UpdateConfig {

    public final ChainedConfig settings;

    public UpdateConfig(ChainedConfig settings) {
        this.settings = settings;
    }

    public final long getExpiryMillis() {
        int tc = readIntSetting("av.update.tc", 3650);
        // tc*24*3600 is computed in int before widening, so it is exact only up to 24855 days; the
        // default 3650 gives 315,360,000,000 ms.
        return tc * 24 * 3600 * 1000L;
    }

    public final int getAbnormalFlags() {
        return readIntSetting("av.update.abnMecOpt", 0);
    }

    public final int getAbnormalCountLimit() {
        return readIntSetting("av.update.abnCount", 3);
    }

    public final int getAbnormalDaysLimit() {
        return readIntSetting("av.update.abnDays", 3);
    }

    private int readIntSetting(String key, int targetValue) {
        // A null settings object or an empty key also yields the default.
        Object value = TextUtils.isEmpty(key) || this.settings == null
                ? null
                : this.settings.get(key);

        if (!(value instanceof String)) {
            value = null;
        }

        String text = (String) value;
        if (text == null) {
            return targetValue;
        }

        try {
            targetValue = Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            String.format("parse %s failed", key);
        }

        return targetValue;
    }
}
