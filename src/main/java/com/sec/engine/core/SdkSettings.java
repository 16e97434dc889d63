package com.sec.engine.core;

import android.os.Build;

public final class SdkSettings {
    public static boolean enabled = true;
    public static String sdkVersion = null;
    public static int errorCode = -404;

    public static boolean newApiEnabled = true;

    public static int flags = 0;

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized void setEnabled(boolean enabled) {
        SdkSettings.enabled = enabled;
    }

    public static synchronized String getSdkVersion() {
        return sdkVersion;
    }

    public static synchronized void setSdkVersion(String version) {
        SdkSettings.sdkVersion = version;
    }

    public static synchronized int getErrorCode() {
        return errorCode;
    }

    public static synchronized void setErrorCode(int errorCode) {
        SdkSettings.errorCode = errorCode;
    }

    public static synchronized boolean isNewApiSupported() {
        return (Build.VERSION.SDK_INT >= 24) && newApiEnabled;
    }

    public static int getFlags() {
        return flags;
    }

    public static void addFlags(int flags) {
        SdkSettings.flags |= flags;
    }

}
