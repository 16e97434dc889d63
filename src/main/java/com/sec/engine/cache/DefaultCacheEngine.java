/*
 * Builds a ChainedConfig from a FileCacheLoader, a CacheStore and an UnsupportedCacheStore, with
 * the first two sharing one key and source.
 */
package com.sec.engine.cache;

import com.sec.engine.config.ChainedConfig;

public final class DefaultCacheEngine extends ChainedConfig {
    public DefaultCacheEngine(String key, CacheSource cacheSource) {
        super(new FileCacheLoader(key, cacheSource), new CacheStore(key, cacheSource), new UnsupportedCacheStore(), 2);
    }
}
