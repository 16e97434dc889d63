/*
 * Parses a single on/off flag from JSON, tags it with the caller's type and then hands the object
 * to the inherited readJson.
 */
package com.sec.engine.config2;

import com.sec.engine.data.error.WrappedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * SdkConfig 의 flag 객체
 * 
 * on/off 값 하나만 가진다.
 * 
 * @see SdkConfig
 * 
 */

public final class Toggle extends TypedValue2 {

    public static final class ToggleKeys implements CacheKeyTable {
        public static final String enabledKey = keys[1];

        public static String getEnabledKey() {
            return enabledKey;
        }
    }

    public boolean enabled;

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * A null argument returns null; the enabled member is required and only the integer 1 means
     * on, while a missing or non-integer value becomes a WrappedException.
     */
    public static Toggle parse(final JSONObject json, final int type) throws WrappedException {
        if (json == null) {
            return null;
        }

        try {
            final Toggle toggle = new Toggle();
            toggle.setType(type);
            toggle.enabled = json.getInt(ToggleKeys.getEnabledKey()) == 1;
            toggle.readJson(json);
            return toggle;
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }
}
