/*
 * Stores typed options as strings in one map and converts them on read. Setters store
 * String.valueOf the value. Getters return the default only when the key is absent. A present but
 * unparsable number therefore throws NumberFormatException, while getBoolean gives false for any
 * text other than "true" in any case.
 */
package com.sec.engine.http.options;

import android.util.ArrayMap;

import java.util.Map;

public abstract class OptionStore implements ConnectionOptions {
    /**
     * Keys are shared across types: setInt then getLong on the same key reads the same text, e.g.
     * "5000" gives 5000L.
     */
    public final Map<String, String> options = new ArrayMap<>();

    @Override
    public long getLong(String key, long defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        return Long.parseLong(value);
    }

    public void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        return Integer.parseInt(value);
    }

    @Override
    public void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public void setBoolean(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }

    public String getString(String key) {
        return this.options.get(key);
    }

    public void setString(String key, String value) {
        this.options.put(key, value);
    }
}
