package com.sec.engine.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads a JSON array of ints as a set.
 */
public final class JsonIntSets {
    private JsonIntSets() {
    }

    public static Set<Integer> parse(JSONObject json, String key) {
        Set<Integer> set = new HashSet<>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                set.add(array.optInt(i));
            }
        }
        return set;
    }
}
