/*
 * Settings holder whose network flag starts true and whose debug log state starts at
 * LOG_DEBUG_NOT_SET; a context is kept only when one is given.
 */
package com.sec.engine.security;

import android.content.Context;

public class SdkConfig {
    public static final int LOG_DEBUG_DISABLE = 0;
    public static final int LOG_DEBUG_ENABLE = 1;
    public static final int LOG_DEBUG_NOT_SET = -1;
    public Context context;
    public String language;
    public boolean networkEnabled = true;
    public int logDebugState = -1;

    /**
     * Keeping the application context rather than the given one avoids holding on to a short-lived
     * context such as an Activity.
     */
    public SdkConfig(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return this.context;
    }

    public String getLanguage() {
        return this.language;
    }

    public int getLogDebugState() {
        return this.logDebugState;
    }

    public boolean isNetworkEnabled() {
        return this.networkEnabled;
    }

}
