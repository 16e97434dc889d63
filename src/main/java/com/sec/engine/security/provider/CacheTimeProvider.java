package com.sec.engine.security.provider;

/**
 * Cache times (hours) of cloud results: {type 3, default, type 4}.
 */
public interface CacheTimeProvider {
    int[] getCacheTime();
}
