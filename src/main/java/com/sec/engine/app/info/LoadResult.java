/*
 * Immutable result of loading file info for a path: the resolved key, the size and modification
 * entry, and a cached flag that ApkInfo copies into its verified field. getSize and
 * getModifiedTime return 0 when the entry is null, so ApkInfo then stores 0 for both. create
 * always marks the result as not cached.
 */
package com.sec.engine.app.info;

public final class LoadResult {
    public final String key;
    public final FileHashEntry info;
    public final boolean cached;

    public LoadResult(String key, FileHashEntry info, boolean cached) {
        this.key = key;
        this.info = info;
        this.cached = cached;
    }

    public static LoadResult create(String key, FileHashEntry info) {
        return createCached(key, info, false);
    }

    public static LoadResult createCached(String key, FileHashEntry info, boolean cached) {
        return new LoadResult(key, info, cached);
    }

    public final String getKey() {
        return this.key;
    }

    public final long getSize() {
        if (this.info == null) {
            return 0;
        }
        return this.info.getSize();
    }

    public final long getModifiedTime() {
        if (this.info == null) {
            return 0;
        }
        return this.info.getLastModified();
    }

    public final FileHashEntry getInfo() {
        return this.info;
    }

    public final boolean isCached() {
        return this.cached;
    }
}
