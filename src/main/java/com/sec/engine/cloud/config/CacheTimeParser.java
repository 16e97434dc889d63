package com.sec.engine.cloud.config;

import android.text.TextUtils;

import com.sec.engine.config.ChainedConfig;

import org.json.JSONArray;

/**
 * Base reader for cache time configuration.
 * <p>
 * Reads an int[3] value from the config store under the given config key.
 */
public class CacheTimeParser {

    public final ChainedConfig cacheStore;

    public CacheTimeParser(ChainedConfig module) {
        this.cacheStore = module;
    }

    /**
     * Reads an int[3] cache time array from the config store.
     *
     * @param key config key to read from
     * @return int[3] = {type3Hours, defaultHours, type4Hours}, or null if unavailable
     */
    public final int[] readCacheTimes(String key) {
        Object obj = (cacheStore != null && !TextUtils.isEmpty(key))
                ? cacheStore.get(key)
                : null;
        if (!(obj instanceof JSONArray)) {
            return null;
        }
        JSONArray arr3 = (JSONArray) obj;
        if (arr3.length() != 3) {
            return null;
        }
        int[] result = new int[3];
        for (int i = 0; i < 3; i++) {
            result[i] = arr3.optInt(i, 0);
        }
        return result;
    }
}
