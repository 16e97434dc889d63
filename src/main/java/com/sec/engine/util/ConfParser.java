package com.sec.engine.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and decodes signed SDK config files.
 * <p>
 * Decryption is delegated to {@link SecureFileReader#readSignedFile(String)}; this class
 * maps the top-level keys of the decoded JSON into a {@code Map<String, Object>}.
 */
public final class ConfParser {

    /** Map each top-level key of a JSON object to its non-empty value. */
    public static Map<String, Object> toMap(JSONObject json) {
        final Map<String, Object> map = new ArrayMap<>();
        final Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            final Object value = optValue(json, key);
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    /** Parse JSON text into a map; null/empty → {@code null}, exception → empty map. */
    public static Map<String, Object> parseConfMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Map<String, Object> map = new ArrayMap<>();
        try {
            map = toMap(new JSONObject(json));
        } catch (JSONException e) {
            Logger.logDebugWithThrowable("ConfParser", "buildConfMap meets exception", e);
        }
        return map;
    }

    /** Read a key: JSONObject, else JSONArray, else non-empty String, else null. */
    public static Object optValue(JSONObject json, String key) {
        JSONObject obj = json.optJSONObject(key);
        if (obj != null) return obj;
        JSONArray array = json.optJSONArray(key);
        if (array != null) return array;
        String value = json.optString(key, "");
        if (!TextUtils.isEmpty(value)) return value;
        return null;
    }

    /**
     * Load and decode a signed conf file into a {@code Map<String, Object>},
     * or {@code null} if the file is missing or can't be decoded.
     */
    public static Map<String, Object> loadConfFile(String filePath) {
        String jsonStr = null;
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            jsonStr = SecureFileReader.readSignedFile(filePath);
        }

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        return parseConfMap(jsonStr);
    }
}
