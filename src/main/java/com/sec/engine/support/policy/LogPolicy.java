package com.sec.engine.support.policy;

/**
 * The log sender's gate as the log params build it, with the header's region states.
 */
public final class LogPolicy extends LogGate {
    public LogPolicy(int mode, int enabledFlag) {
        this.mode = mode;
        this.enabledFlag = enabledFlag;
    }

    /** 1 when a log region (path) is set, else 0. */
    public int getIregionState() {
        return region == null ? 0 : 1;
    }

    public int getVregionState() {
        return enabledFlag;
    }
}
