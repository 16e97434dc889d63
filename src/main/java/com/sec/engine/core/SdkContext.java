package com.sec.engine.core;

import android.content.Context;
import android.content.ContextWrapper;

import com.sec.engine.util.Logger;

public final class SdkContext extends ContextWrapper {
    public static SdkContext instance = null;

    public SdkContext(Context base) {
        super(base);
    }

    public static synchronized SdkContext getInstance() {
        if (instance == null || !instance.hasBaseContext()) {
            Logger.logWarn("sdk context maybe not initialized!");
        }
        return instance;
    }

    private boolean hasBaseContext() {
        return getBaseContext() != null;
    }

    public static synchronized SdkContext initialize(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new SdkContext(context);
        }
        if (!instance.hasBaseContext()) {
            instance.attachBaseContext(context);
        }
        return instance;
    }
}
