package com.sec.engine.scan.util;

import android.text.TextUtils;

public final class ValueFormatter {

    /**
     * Convert to string, return null for non-positive values.
     */
    public static String toStringOrNull(long value) {
        return value > 0 ? String.valueOf(value) : null;
    }

    /**
     * Remove newlines and fall back to a default value for empty or "null" text.
     */
    public static String defaultIfEmpty(String rawValue, String fallback) {
        String value = rawValue;
        if (!TextUtils.isEmpty(value)) {
            value = value.replaceAll("\n", "");
        }
        if (TextUtils.isEmpty(value) || TextUtils.equals("null", value)) {
            return fallback;
        }
        return value;
    }
}
