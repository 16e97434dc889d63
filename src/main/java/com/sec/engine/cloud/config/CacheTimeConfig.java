package com.sec.engine.cloud.config;

import com.sec.engine.config.ChainedConfig;
import com.sec.engine.security.provider.CacheTimeProvider;

/**
 * CacheTimeProvider backed by the SDK config store.
 * <p>
 * Reads int[3] from the "lh.cloudScan.cacheTime" config key via CacheTimeParser.
 */
public final class CacheTimeConfig extends CacheTimeParser implements CacheTimeProvider {

    public CacheTimeConfig(ChainedConfig module) {
        super(module);
    }

    /**
     * Reads an int[3] cache time array from the config store.
     *
     * @return int[3] = {type3Hours, defaultHours, type4Hours}, or null if unavailable
     */
    @Override
    public final int[] getCacheTime() {
        return readCacheTimes("lh.cloudScan.cacheTime");
    }
}
