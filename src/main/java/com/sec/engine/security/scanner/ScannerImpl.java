package com.sec.engine.security.scanner;

import com.sec.engine.core.AppContext;
import com.sec.engine.security.provider.CacheTimeProvider;

/**
 * The cloud module's scanner: what it is built from. The module's scanning itself is not in the project.
 */
public final class ScannerImpl implements Scanner {
    public final AppContext module;
    public final CacheTimeProvider cacheTime;
    public final PathProvider paths;
    public ScanConfig config;

    public ScannerImpl(AppContext module, CacheTimeProvider cacheTime, PathProvider paths) {
        this.module = module;
        this.cacheTime = cacheTime;
        this.paths = paths;
    }

    @Override
    public void setScanConfig(ScanConfig config) {
        this.config = config;
    }
}
