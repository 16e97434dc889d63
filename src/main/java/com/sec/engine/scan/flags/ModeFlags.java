package com.sec.engine.scan.flags;

import com.sec.engine.core.SdkSettings;

// Function: Mode flag queries

public final class ModeFlags {

    // payload: flag mask
    public final int payload;

    public ModeFlags(int payload) {
        this.payload = payload;
    }

    // Check mode flag compatibility
    public final boolean hasModeFlag(int flag) {
        switch (flag) {
            case 1:
                // decided by the SDK settings, not by the mask
                return SdkSettings.isNewApiSupported();
            case 4:
                return (payload & 4) != 0;
            default:
                return false;
        }
    }
}
