/*
 * Decides from the cache file and the source status which link of its chain serves readiness.
 */
package com.sec.engine.cache;

import com.sec.engine.config.GatedConfig;

import java.io.File;

public final class FileCacheLoader extends GatedConfig {

    public final CacheSource source;

    public final String key;

    public FileCacheLoader(String key, CacheSource source) {
        this.key = key;
        this.source = source;
    }

    /**
     * Returns false when no chain is attached or when no file exists at the path given by key.
     * Status 0 selects the store and any other status selects the fallback, and then the chain
     * answers.
     */
    @Override
    public final boolean isReady() {
        if (chain == null) {
            return false;
        }
        File cacheFile = new File(key);
        if (!cacheFile.exists()) {
            return false;
        }
        if (source.getStatus(key) == 0) {
            chain.useStore();
        } else {
            chain.useFallback();
        }
        return chain.isReady();
    }

}
