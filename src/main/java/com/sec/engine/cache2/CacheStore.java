/*
 * Contract for a string-keyed cache with bulk load, bulk save and stale-row cleanup.
 */
package com.sec.engine.cache2;

import android.util.ArrayMap;

public interface CacheStore<T> {
    ArrayMap<String, T> loadAll();

    void saveAll(ArrayMap<String, T> arrayMap);

    void deleteStale();
}
