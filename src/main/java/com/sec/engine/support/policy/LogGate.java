package com.sec.engine.support.policy;

import com.sec.engine.config.ChainedConfig;

/**
 * Whether the log sender may write and upload: its mode bits (1 write, 2 upload) while logging is on, and the
 * region (log path) it was last pointed at.
 */
public abstract class LogGate {
    public int mode;
    public int enabledFlag;
    public String region;

    public boolean isEnabled() {
        return enabledFlag == 1;
    }

    public boolean isAllowed(int bit) {
        return isEnabled() && (mode & bit) != 0;
    }

    public void applyRegion(String path) {
        this.region = path;
    }

    /** Takes the mode from the config key {@code sdk.log.mode} when it is set. */
    public void applyConfig(ChainedConfig config) {
        Object value = config == null ? null : config.get("sdk.log.mode");
        if (value instanceof String) {
            try {
                mode = Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
