/*
 * Backing data that CacheStore and FileCacheLoader query by key.
 */
package com.sec.engine.cache;

public interface CacheSource {
    void clear();

    /**
     * Callers treat 0 as success and any other value as failure.
     */
    int getStatus(String key);

    String readValue(String key);
}
