package com.sec.engine.security.scanner;

import com.sec.engine.core.AppContext;
import com.sec.engine.security.provider.CacheTimeProvider;

/**
 * The cloud module scanner's settings: its module and the cache times.
 */
public class ScanConfig {
    public final AppContext module;
    public final CacheTimeProvider cacheTime;

    public ScanConfig(AppContext module, CacheTimeProvider cacheTime) {
        this.module = module;
        this.cacheTime = cacheTime;
    }
}
