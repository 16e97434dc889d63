/*
 * Wraps a single CacheTimeConfig in a public final field that is assigned once at construction.
 */
package com.sec.engine.cloud.policy;

import com.sec.engine.cloud.config.CacheTimeConfig;

/**
 * Holds the cache time configuration.
 */
public final class CacheTimeHolder {

    public final CacheTimeConfig cacheTimeSource;

    public CacheTimeHolder(CacheTimeConfig config) {
        this.cacheTimeSource = config;
    }
}
