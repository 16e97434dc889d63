package com.sec.engine.cloud;

import android.content.Context;

import com.sec.engine.cloud.avl.AvlPathProvider;
import com.sec.engine.cloud.cache.ResultCache;
import com.sec.engine.cloud.config.CacheTimeConfig;
import com.sec.engine.cloud.policy.CacheTimeHolder;
import com.sec.engine.core.ModuleDelegate;
import com.sec.engine.core.SdkCallback;
import com.sec.engine.core.SdkModule;
import com.sec.engine.security.scanner.ScanConfig;
import com.sec.engine.security.scanner.Scanner;
import com.sec.engine.security.scanner.ScannerImpl;

/**
 * Cloud scan module ("orion"). Wires the scanner, the {@link ResultCache} and
 * the cache-time configuration together.
 */
public final class CloudEngine extends ModuleDelegate {

    public final Context context;
    public final CacheTimeConfig cacheTime;
    public final ScanSession session;
    public final ResultCache resultCache;
    public final CacheTimeHolder cacheHolder;

    /**
     * Apply the currently configured cache times to the result cache.
     */
    public static void applyCacheTimes(CloudEngine engine) {
        if (engine.resultCache != null && engine.cacheTime != null) {
            engine.resultCache.setHours(engine.cacheTime.getCacheTime());
        }
    }

    public CloudEngine(SdkModule module) {
        super(module);

        this.context = module.getContext();
        this.cacheTime = new CacheTimeConfig(getConfig());

        final AvlPathProvider pathProvider = new AvlPathProvider(module);
        final Scanner scanner = new ScannerImpl(module, cacheTime, pathProvider);

        // Attach the scan config to the scanner.
        scanner.setScanConfig(new ScanConfig(module, cacheTime));

        // Register a callback that re-applies the cache times to the result cache.
        module.onSetup(new InitListener());

        this.resultCache = new ResultCache(context, cacheTime.getCacheTime());
        this.session = new ScanSession(context, scanner, resultCache);
        this.cacheHolder = new CacheTimeHolder(cacheTime);

        // Load persisted results into memory, then drop expired or stale entries.
        resultCache.warmUp();
        resultCache.evictExpired();

    }

    /** Callback that re-applies the cache times to the result cache. */
    public final class InitListener implements SdkCallback {
        @Override
        public final void invoke() {
            applyCacheTimes(CloudEngine.this);
        }
    }

    @Override
    public final String getModuleName() {
        return "orion";
    }
}
