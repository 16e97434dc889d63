/*
 * Holds one immutable string name/value pair. parse builds it from a JSON object using the two
 * keys from the shared key table, and Rule.parse calls it once for each element of a rule's
 * entries array.
 */
package com.sec.engine.config2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 설정의 이름/값 쌍. {@link Rule#getEntries()} 를 구성한다.
 * 
 */

public final class NameValue {

    public static final class NameValueKeys implements CacheKeyTable {
        public static final String nameKey = keys[0];
        public static final String valueKey = keys[1];

        public static String getNameKey() {
            return nameKey;
        }

        public static String getValueKey() {
            return valueKey;
        }
    }

    public final String name;
    public final String value;

    public final String getValue() {
        return value;
    }

    public final String getName() {
        return name;
    }

    public NameValue(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Both members are required: a missing one makes getString throw JSONException to the caller,
     * so no partial pair is ever built.
     */
    public static NameValue parse(final JSONObject json) throws JSONException {
        final String name = json.getString(NameValueKeys.getNameKey());
        final String value = json.getString(NameValueKeys.getValueKey());

        return new NameValue(name, value);
    }
}
