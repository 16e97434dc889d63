package com.sec.engine.core;

import android.util.ArrayMap;

import java.util.Map;

public final class SdkGlobals {
    public static String deviceId = "";
    public static final Map<String, String> values = new ArrayMap<>();
    public static String sessionId = "";
    public static String region = "";

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        SdkGlobals.deviceId = deviceId;
    }

    public static synchronized String getValue(String key) {
        return values.get(key);
    }

    public static synchronized String putValue(String key, String value) {
        return values.put(key, value);
    }

    public static synchronized String getSessionId() {
        return sessionId;
    }

    public static synchronized void setSessionId(String sessionId) {
        SdkGlobals.sessionId = sessionId;
    }

    public static synchronized String getRegion() {
        return region;
    }

    public static synchronized void setRegion(String region) {
        SdkGlobals.region = region;
    }
}
