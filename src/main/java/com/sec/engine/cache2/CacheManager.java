/*
 * Links four persistent stores (remote config records, cloud records, app info and file hashes) to
 * in-memory LruCache layers keyed by an app's resolved path. loadAppInfos fills the LRUs from the
 * stores. Lookups such as checkCache, findCloudCache and getAppInfo then read only the LRUs, while
 * storeEntry and mergeAppInfo write to them. putAll writes back in batches the session data whose
 * load-task flags mark it as changed, and also saves pendingLists, a map from path to listener
 * list that is reloaded from the file hash store. Until loadAppInfos or storeEntry has run,
 * lookups miss and checkCache returns 2.
 */
package com.sec.engine.cache2;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import com.sec.engine.config3.EngineConfig;
import com.sec.engine.app.info.ApkInfo;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.ConfigRecord;
import com.sec.engine.app.info.FileHashEntry;
import com.sec.engine.app.info.TimedRecord;
import com.sec.engine.scan3.ScanCache;
import com.sec.engine.scan3.ScanFileUtils;
import com.sec.engine.scan.util.FileTypeUtils;
import com.sec.engine.scan.util.ScanTimeout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CacheManager {

    /**
     * Timeout limits from the engine config, passed to ScanTimeout.isTimedOut to decide whether a
     * cloud record can still be used.
     */
    public final long[] thresholds;

    public final CacheStore<ConfigRecord> remoteSource;
    public final CacheStore<TimedRecord> cloudCache;
    public final CacheStore<ApkInfo> appInfoCache;
    public final FileHashStore cacheSync;

    public final LruCache<String, TimedRecord> cloudLru;
    public final LruCache<String, ConfigRecord> remoteLru;
    public final LruCache<String, FileHashEntry> stateLru;
    public final LruCache<String, ApkInfo> appInfoLru;
    public Map<String, List<FileHashEntry>> pendingLists;

    /**
     * versions needs at least two entries: index 0 goes to the library cache's engine version and
     * index 1 to its siglib version. The persistent caches' builders raise maxRecord to at least
     * 100, but the four LRUs take it unchanged, and LruCache rejects a size of zero or less.
     */
    public CacheManager(Context context, EngineConfig config, String[] versions) {
        thresholds = config.getCacheTimes();
        int maxRecord = config.getCacheMaxRecord();

        remoteSource = new LibraryCache.LibraryCacheBuilder(context)
                .setEngineVer(versions[0])
                .setSiglibVer(versions[1])
                .build();
        cloudCache = new CloudCache.Builder(context).setLimit(maxRecord).build();
        appInfoCache = new AppInfoCache.Builder(context).setLimit(maxRecord).build();
        cacheSync = new FileHashCache.FileHashCacheHolder(context).get();

        ScanCache.setLimit(maxRecord);
        cloudLru = new LruCache<>(maxRecord);
        remoteLru = new LruCache<>(maxRecord);
        stateLru = new LruCache<>(maxRecord);
        appInfoLru = new LruCache<>(maxRecord);
        pendingLists = new ArrayMap<>();

    }

    /**
     * Zero or negative sizes are ignored. The equality check runs before the size is raised to
     * 100, so a request of 50 while the LRUs hold 100 gets past it, is raised to 100, and resizes
     * to the same value. The app info store's limit is not changed here.
     */
    public final synchronized void setCacheSize(int size) {
        if (size <= 0) return;
        if (cloudLru.maxSize() == size) return;
        size = Math.max(size, 100);
        ((CloudCache) cloudCache).setLimit(size);
        ScanCache.setLimit(size);
        remoteLru.resize(size);
        cloudLru.resize(size);
        appInfoLru.resize(size);
        stateLru.resize(size);
    }

    public final void loadAppInfos() {
        ArrayMap<String, ApkInfo> appInfos = appInfoCache.loadAll();
        // When there is no stored app info, the config and cloud tables are not read and
        // pendingLists is not reloaded.
        if (appInfos.isEmpty()) return;
        ArrayMap<String, ConfigRecord> configs = remoteSource.loadAll();
        ArrayMap<String, TimedRecord> caches = cloudCache.loadAll();

        for (Map.Entry<String, ApkInfo> e : appInfos.entrySet()) {
            String key = e.getKey();
            if (TextUtils.isEmpty(key)) continue;
            ApkInfo value = e.getValue();
            if (value == null || TextUtils.isEmpty(value.getResolvedPath())) continue;
            // The session only pairs each app info with its config and cloud record by resolved
            // path. Records with no matching app info row never reach the LRUs.
            AppSession session = new AppSession(value);
            session.setConfig(configs.get(value.getResolvedPath()));
            session.setCache(caches.get(value.getResolvedPath()));

            appInfoLru.put(value.getResolvedPath(), value);
            if (session.getConfig() != null) {
                remoteLru.put(value.getResolvedPath(), session.getConfig());
            }
            if (session.getCache() != null) {
                cloudLru.put(value.getResolvedPath(), session.getCache());
            }
        }
        syncFromCache();
    }

    public final void syncRemote() {
        remoteSource.deleteStale();
    }

    public final void syncCloud() {
        cloudCache.deleteStale();
    }

    /**
     * Collects the paths of cached app infos that have a data dir but whose apk path fails
     * matchesFile. It then drops them from the app info table, from the app info LRU and, through
     * removeCaches, from the file hash store. Iterating a snapshot keeps the removals from
     * disturbing the loop. The remote and cloud LRUs keep their entries for these paths.
     */
    public final void removeStale() {
        List<String> array = new ArrayList<>();
        Map<String, ApkInfo> map = appInfoLru.snapshot();
        for (Map.Entry<String, ApkInfo> e : map.entrySet()) {
            ApkInfo info = e.getValue();
            if (FileTypeUtils.hasHapInfo(info)
                    && !TextUtils.isEmpty(info.getDataDir())
                    && !info.matchesFile(info.getApkPath())) {
                array.add(info.getResolvedPath());
            }
        }
        ((AppInfoCache) appInfoCache).removeKeys(array);
        for (String key : array) {
            appInfoLru.remove(key);
        }
        removeCaches(array);
    }

    /**
     * Returns the field itself, so callers share the same map. A later syncFromCache swaps in a
     * new map, and earlier references no longer see updates.
     */
    public final Map<String, List<FileHashEntry>> getPendingLists() {
        return pendingLists;
    }

    /**
     * Passes the value to the library cache's siglib-version setter, the one the constructor feeds
     * with versions[1].
     */
    public final void removeRemote(String version) {
        ((LibraryCache) remoteSource).setSiglibVer(version);
    }

    /**
     * Sets the scan hash that checkCache requires a remote record's source dir to equal.
     */
    public final void addRemote(String version) {
        ((LibraryCache) remoteSource).setScanHash(version);
    }

    /**
     * @return 0:load success
     * @return 1:session has no apk info
     * @return 2:unit not exist(not cached)
     */
    public final int checkCache(final AppSession appSession) {
        if (!FileTypeUtils.hasHap(appSession)) {
            return 1;
        }
        String resolvedPath = appSession.getApkInfo().getResolvedPath();
        // On a hit, the session's apk info is replaced by the cached instance, keeping the
        // session's verified flag. The remote record is applied, with state flag 2, only when its
        // hash, version and source dir all equal the library cache's current values. The cloud
        // record is applied, with cache flag 8, only if it has not timed out. A hit returns 0
        // whether or not either record was applied.
        ApkInfo cache = appInfoLru.get(resolvedPath);
        if (cache != null) {
            appSession.replaceApkInfo(cache, appSession.isVerified());
            boolean done = false;
            ConfigRecord record = remoteLru.get(resolvedPath);
            if (record != null) {
                String[] versions = ((LibraryCache) remoteSource).getVersions();
                String hash = ((LibraryCache) remoteSource).getScanHash();
                done = TextUtils.equals(record.getHash(), versions[1])
                        && TextUtils.equals(record.getVersion(), versions[0])
                        && TextUtils.equals(record.getSourceDir(), hash);
            }
            if (done) {
                appSession.setConfig(record);
                appSession.getLoadTask().addStateFlag(2);
            }
            TimedRecord cloudCache = cloudLru.get(resolvedPath);
            if (cloudCache != null && !ScanTimeout.isTimedOut(cloudCache, thresholds)) {
                appSession.setCache(cloudCache);
                appSession.getLoadTask().addCacheFlag(8);
            }
            return 0;
        }
        return 2;
    }

    public final void putListener(String path, FileHashEntry listener) {
        if (TextUtils.isEmpty(path) || listener == null) return;
        stateLru.put(path, listener);
    }

    public final FileHashEntry getListener(String path) {
        if (TextUtils.isEmpty(path)) return null;
        return stateLru.get(path);
    }

    public final ApkInfo getAppInfo(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (appInfoLru != null) {
                return appInfoLru.get(path);
            }
        }
        return null;
    }

    /**
     * Rebuilds only the remote-config LRU: the store is trimmed, the LRU is cleared, and then
     * every remaining row is put back.
     */
    public final void evictAll() {
        remoteSource.deleteStale();
        remoteLru.evictAll();
        final ArrayMap<String, ConfigRecord> snapshots = remoteSource.loadAll();
        for (Map.Entry<String, ConfigRecord> snapshot : snapshots.entrySet()) {
            remoteLru.put(snapshot.getKey(), snapshot.getValue());
        }
    }

    /**
     * Returns null when the session has no apk info. On an LRU miss, the session's own info is
     * stored and returned. The lookup and the insert share a lock on appInfoLru, so two concurrent
     * calls cannot both insert.
     */
    public final ApkInfo mergeAppInfo(AppSession session, int flag) {
        ApkInfo info = null;
        if (!FileTypeUtils.hasHap(session)) return info;
        final ApkInfo source = session.getApkInfo();
        synchronized (appInfoLru) { // save to lru
            String resolvedPath = session.getApkInfo().getResolvedPath();
            info = appInfoLru.get(resolvedPath);
            if (info == null) {
                appInfoLru.put(resolvedPath, source);
                return source;
            }
        }
        // On a hit, each of five fields is copied from the session into the cached instance when
        // isFlagMissing reports its bit missing: 16 package name, 32 class name, 128 installer,
        // 256 dex path, 64 resource path. The bit is then recorded with addFlag, and the cached
        // instance is returned.
        if (FileTypeUtils.isFlagMissing(flag, 16, info.getPackageName())) {
            info.setPackageName(source.getPackageName());
            FileTypeUtils.addFlag(info, 16);
        }
        if (FileTypeUtils.isFlagMissing(flag, 32, info.getClassName())) {
            info.setClassName(source.getClassName());
            FileTypeUtils.addFlag(info, 32);
        }
        if (FileTypeUtils.isFlagMissing(flag, 128, info.getInstaller())) {
            info.setInstaller(source.getInstaller());
            FileTypeUtils.addFlag(info, 128);
        }
        if (FileTypeUtils.isFlagMissing(flag, 256, info.getDexPath())) {
            info.setDexPath(source.getDexPath());
            FileTypeUtils.addFlag(info, 256);
        }
        if (FileTypeUtils.isFlagMissing(flag, 64, info.getResourcePath())) {
            info.setResourcePath(source.getResourcePath());
            FileTypeUtils.addFlag(info, 64);
        }
        return info;
    }

    /**
     * @return not null means cache exist.
     */
    public final TimedRecord findCloudCache(AppSession session) {

        TimedRecord result = null;

        if (!FileTypeUtils.hasHap(session)) return result;

        String id = session.getApkInfo().getDataDir();
        String installer = session.getApkInfo().getInstaller();
        String dexHash = session.getApkInfo().getDexPath();

        if (TextUtils.isEmpty(id)) {
            return result;
        }
        if (TextUtils.isEmpty(installer) && TextUtils.isEmpty(dexHash)) {
            return result;
        }

        // Linear scan over a copy of the app info LRU. The first entry with the same data dir
        // whose installer or dex path equals the session's non-empty value supplies the resolved
        // path. A session with an installer and an empty dex path can therefore match only on
        // installer.
        List<ApkInfo> snapshot = new ArrayList<>(appInfoLru.snapshot().values());
        String resolvedPath = null;
        for (ApkInfo info : snapshot) {
            if (!FileTypeUtils.hasHapInfo(info)) continue;
            boolean valid = false;
            if (info != null
                    && TextUtils.equals(id, info.getDataDir())) {
                boolean flag1 = false;
                boolean flag2 = false;
                if (!TextUtils.isEmpty(installer)) {
                    flag1 = installer.equals(info.getInstaller());
                }
                if (!TextUtils.isEmpty(dexHash)) {
                    flag2 = dexHash.equals(info.getDexPath());
                }
                valid = flag1 || flag2;
            }
            if (valid) {
                resolvedPath = info.getResolvedPath();
                break;
            }
        }
        if (TextUtils.isEmpty(resolvedPath)) return result;

        // The result is null both when the LRU has no cloud record for the path and when the
        // record has timed out.
        TimedRecord timed = cloudLru.get(resolvedPath);
        if (ScanTimeout.isTimedOut(timed, thresholds)) return result;
        result = timed;
        return result;
    }

    /**
     * Passes the value to the library cache's engine-version setter, the one the constructor feeds
     * with versions[0].
     */
    public final void removeFromRemote(String version) {
        ((LibraryCache) remoteSource).setEngineVer(version);
    }

    public final void addListener(String path, FileHashEntry listener) {
        // Appends to the path's list, creating the list if it is absent. Unlike putListener, a
        // null listener is appended. The change reaches storage only when putAll runs.
        if (TextUtils.isEmpty(path)) return;
        if (pendingLists != null) {
            List<FileHashEntry> listeners = pendingLists.get(path);
            if (listeners == null) {
                listeners = new ArrayList<>(1);
            }
            listeners.add(listener);
            pendingLists.put(path, listeners);
        }
    }

    /**
     * storeEntry and putAll keep a cloud record only when this returns true, which is for states
     * 2, 3, 4, 5 and 10.
     */
    public static boolean isVirusState(TimedRecord cloudCache) {
        if (cloudCache == null) {
            return false;
        }
        int state = cloudCache.getState();
        return state == 4 || state == 3
                || state == 10
                || state == 5
                || state == 2;
    }

    /**
     * Returns true when the file differs from what is cached for resolvedPath. With an app info
     * entry, the result is the negation of matchesFileStat on path, size and modification time.
     * Without one, the file hash entry in stateLru decides.
     */
    public final boolean updateCache(String resolvedPath, String apkPath, long apkSize, long lastModified) {

        if (TextUtils.isEmpty(resolvedPath) || TextUtils.isEmpty(apkPath)) {
            return false;
        }

        boolean q = false;
        if (appInfoLru != null) {
            ApkInfo apkInfo = null;
            apkInfo = appInfoLru.get(resolvedPath);
            if (apkInfo == null) {
                q = updateBySignature(resolvedPath, apkPath, apkSize, lastModified);
            } else {
                q = !apkInfo.matchesFileStat(apkPath, apkSize, lastModified);
                if (q) {
                    apkInfo.getApkPath();
                    apkInfo.getApkSize();
                    apkInfo.getLastModified();
                }
                return q;
            }
        }
        return q;
    }

    /**
     * Returns false when there is no entry. When the entry no longer matches, it is marked stale
     * and its key and value are reset before returning true.
     */
    private boolean updateBySignature(String resolvedPath, String apkPath, long apkSize, long lastModified) {
        if (TextUtils.isEmpty(resolvedPath) || TextUtils.isEmpty(apkPath)) {
            return false;
        }
        boolean q = false;
        if (stateLru != null) {
            FileHashEntry fileHashEntry = stateLru.get(resolvedPath);
            if (fileHashEntry != null) {
                q = fileHashEntry.matches(apkPath, apkSize, lastModified);
                if (!q) {
                    fileHashEntry.markStale();
                    fileHashEntry.resetKey();
                    fileHashEntry.resetValue();
                }
                return !q;
            }
        }
        return q;
    }

    /**
     * Writes only to the LRUs: the app info always, the config when present, and the cloud record
     * only in a virus state.
     */
    public final void storeEntry(AppSession session) {
        if (!FileTypeUtils.hasHap(session)) {
            return;
        }
        String key = session.getApkInfo().getResolvedPath();
        appInfoLru.put(key, session.getApkInfo());

        ConfigRecord config = session.getConfig();
        if (!TextUtils.isEmpty(key) && config != null) {
            remoteLru.put(key, config);
        }
        TimedRecord cloudCache = session.getCache();
        if (!TextUtils.isEmpty(key) && cloudCache != null && isVirusState(cloudCache)) {
            // only virus status can be cached
            cloudLru.put(key, cloudCache);
        }

    }

    /**
     * Synchronized so that batches do not interleave. A session queues its app info when the load
     * task is dirty, its config when the task is flagged cancelled, and its cloud record when the
     * task is paused and the record is in a virus state. Each flag is cleared as its row is
     * queued, before the stores are written.
     */
    public final synchronized void putAll(List<AppSession> appSessions) {
        if (appSessions == null || appSessions.isEmpty()) {
            return;
        }
        ArrayMap<String, ApkInfo> appInfoArray = new ArrayMap<>();
        ArrayMap<String, ConfigRecord> configArray = new ArrayMap<>();
        ArrayMap<String, TimedRecord> cacheArray = new ArrayMap<>();
        // build batch insert structures
        for (AppSession appSession : appSessions) {
            if (!FileTypeUtils.hasHap(appSession)) {
                continue;
            }
            String resolvedPath = appSession.getApkInfo().getResolvedPath();
            if (appSession.getLoadTask().isDirty()) {
                appInfoArray.put(resolvedPath, appSession.getApkInfo());
                appSession.getLoadTask().clearDirty();
            }
            if (appSession.getLoadTask().isCancelled()) {
                configArray.put(resolvedPath, appSession.getConfig());
                appSession.getLoadTask().setCancelled(false);
            }
            if (appSession.getLoadTask().isPaused() && isVirusState(appSession.getCache())) {
                cacheArray.put(resolvedPath, appSession.getCache());
                appSession.getLoadTask().setPaused(false);
            }
        }

        appInfoCache.saveAll(appInfoArray);
        remoteSource.saveAll(configArray);
        cloudCache.saveAll(cacheArray);

        // pendingLists is written whole on every batch in which it is non-empty.
        if (cacheSync != null && pendingLists != null && !pendingLists.isEmpty()) {
            cacheSync.saveAll(pendingLists);
        }
    }

    /**
     * Only keys that ScanFileUtils.hasVersion accepts are removed from the file hash store, and
     * pendingLists is then reloaded. Without cacheSync, or without such keys, nothing changes.
     */
    private void removeCaches(List<String> keys) {
        if (keys.isEmpty()) return;
        if (cacheSync != null) {
            List<String> versionKeys = new ArrayList<>();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) continue;
                if (ScanFileUtils.hasVersion(key)) {
                    versionKeys.add(key);
                }
            }
            if (versionKeys.isEmpty()) return;
            cacheSync.removeByHashes(versionKeys);
            syncFromCache();
        }
    }

    private void syncFromCache() {
        if (cacheSync == null) return;
        pendingLists = cacheSync.loadAll();
    }

}
