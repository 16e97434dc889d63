/*
 * Buffers scan data in two static caches, a concurrent set of sessions that need updating and a
 * path-keyed map of ApkInfo entries, and writes them to a CacheManager on one background thread
 * after a five-second debounce. scheduleFlush cancels a flush that is not yet due, ORs in the new
 * flags and schedules a FlushTask. The task fills missing fields of each buffered session from its
 * map entry, drains both caches into one putAll, runs the manager's sync and cleanup calls, then
 * resets the schedule through flushNow. Both caches are bounded by limit.
 */
package com.sec.engine.scan3;

import android.util.ArrayMap;

import com.sec.engine.thread.NamedThreadFactory;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.app.info.ApkInfo;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.e.a.skip.SigVersionProvider;
import com.sec.engine.scan.util.FileTypeUtils;
import com.sec.engine.log.upload.LogSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScanCache {
    /**
     * Backed by a ConcurrentHashMap, so iteration order is not insertion order and trimming
     * removes whichever entries the iterator yields first.
     */
    public static final Set<AppSession> cachedResults = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Keyed by ApkInfo.getResolvedPath(); every read and write that changes it synchronizes on the
     * map itself.
     */
    public static final ArrayMap<String, ApkInfo> recentCache = new ArrayMap<>();
    /**
     * Set by markFlushScheduled and cleared by FlushTask with compareAndSet, so LogSender.flush
     * runs at most once per mark.
     */
    public static final AtomicBoolean flushScheduled = new AtomicBoolean(false);

    public static ScheduledExecutorService executor;
    public static ScheduledFuture flushFuture;
    /**
     * Flags accumulate across scheduleFlush calls until shutdownExecutor resets them to 0;
     * FlushTask reads only bit 4.
     */
    public static int pendingFlags;
    /**
     * Caps both caches; setLimit changes it with no synchronization.
     */
    public static int limit = 500;

    /**
     * Debounces flushes: calls with flags 4 and then 1 within five seconds leave one task with
     * flags 5, which runs five seconds after the second call.
     */
    public static synchronized void scheduleFlush(CacheManager cache, int flags) {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(
                1,
                new NamedThreadFactory("thread7", new SigVersionProvider(SdkGlobals.getDeviceId()))
            );
        }

        // Only a task not yet due is cancelled; cancel(false) never interrupts one already
        // running.
        if (flushFuture != null && flushFuture.getDelay(TimeUnit.MILLISECONDS) > 0L) {
            flushFuture.cancel(false);
        }

        pendingFlags |= flags;
        flushFuture = executor.schedule(new FlushTask(cache, pendingFlags), 5L, TimeUnit.SECONDS);
    }

    public static synchronized void shutdownExecutor() {
        // The executor is shut down only when no future exists or its delay is negative; the
        // future and flags are cleared in every case.
        if (executor != null && (flushFuture == null || flushFuture.getDelay(TimeUnit.MILLISECONDS) < 0L)) {
            executor.shutdown();
            executor = null;
        }

        flushFuture = null;
        pendingFlags = 0;
    }

    public static void trimCache() {
        int size = cachedResults.size();
        if (size > limit) {
            Iterator cacheIt = cachedResults.iterator();
            
            int removed = 0;
            // With 503 entries and limit 500, three entries are removed and the loop stops.
            int toRemove = size - limit;
            
            while (cacheIt.hasNext()) {
                cacheIt.next();
                cacheIt.remove();
                if (++removed == toRemove) {
                    break;
                }
            }
        }

        // Oldest entries are dropped first.
        synchronized (recentCache) {
            while (recentCache.size() > limit) {
                recentCache.removeAt(0);
            }
        }
    }

    /**
     * Drains the map from its last index; the emptiness check sits outside the lock, and each
     * entry is wrapped in a new AppSession whose load task is marked ready.
     */
    public static ArrayList<AppSession> takeCache() {
        ArrayList<AppSession> result = new ArrayList<>();
        while (!recentCache.isEmpty()) {
            ApkInfo apk;
            synchronized (recentCache) {
                int idx = recentCache.size() - 1;
                apk = recentCache.removeAt(idx);
            }
            AppSession record = new AppSession(apk);
            record.getLoadTask().setReady(true);
            result.add(record);
        }
        return result;
    }

    public static void setLimit(int value) {
        limit = value;
    }

    public static void addToCache(List<ApkInfo> entries) {
        if (entries.isEmpty()) return;
        
        // Only the last limit entries are added: 520 entries with limit 500 start at index 20.
        // Entries with the same path overwrite one another, and the map can exceed limit until
        // trimCache runs.
        int startIdx = 0;
        if (entries.size() > limit) {
            startIdx = entries.size() - limit;
        }
        
        while (startIdx < entries.size()) {
            synchronized (recentCache) {
                ApkInfo item = entries.get(startIdx);
                recentCache.put(item.getResolvedPath(), item);
                startIdx++;
            }
        }
    }

    /**
     * Records that do not need an update are ignored.
     */
    public static void cacheResult(AppSession record) {
        if (record == null || !record.needsUpdate()) return;
        cachedResults.add(record);
        trimCache();
    }

    public static void cacheResults(Collection<AppSession> records) {
        if (records.isEmpty()) return;

        List<AppSession> filtered = new ArrayList<>();
        for (AppSession item : records) {
            if (item != null && item.needsUpdate()) {
                filtered.add(item);
            }
        }

        if (filtered.isEmpty()) return;

        int total = filtered.size();
        // With 600 filtered records and limit 500, the set is replaced by items 100 to 599, so no
        // trim is needed.
        if (total > limit) {
            cachedResults.clear();
            List<AppSession> subset = filtered.subList(total - limit, total);
            cachedResults.addAll(subset);
        } else {
            cachedResults.addAll(filtered);
            trimCache();
        }
    }

    public static ArrayMap getCacheMap() {
        return recentCache;
    }

    public static void flushNow() {
        shutdownExecutor();
    }

    /**
     * For each session, removes the map entry with the same resolved path and treats the cached
     * entry's getTargetSdkVersion value as a bit mask. Bits 16, 32, 128, 256 and 64 guard package
     * name, class name, installer, dex path and resource path.
     */
    public static void mergeResults(AppSession[] sessions) {
        if (sessions == null || sessions.length == 0) return;
        
        for (AppSession session : sessions) {
            if (session == null) continue;
            
            ApkInfo cached;
            synchronized (recentCache) {
                cached = recentCache.remove(session.getApkInfo().getResolvedPath());
            }
            if (cached == null) continue;

            ApkInfo current = session.getApkInfo();
            int flags = cached.getTargetSdkVersion();
            
            // The entry has already been removed from the map even when nothing is copied.
            if (current == cached) continue;

            // Copy over the fields that the cached entry carries and the current one lacks.
            if (FileTypeUtils.isFlagMissing(flags, 16, current.getPackageName())) {
                current.setPackageName(cached.getPackageName());
                FileTypeUtils.addFlag(current, 16);
            }
            
            if (FileTypeUtils.isFlagMissing(flags, 32, current.getClassName())) {
                current.setClassName(cached.getClassName());
                FileTypeUtils.addFlag(current, 32);
            }
            
            if (FileTypeUtils.isFlagMissing(flags, 128, current.getInstaller())) {
                current.setInstaller(cached.getInstaller());
                FileTypeUtils.addFlag(current, 128);
            }
            
            if (FileTypeUtils.isFlagMissing(flags, 256, current.getDexPath())) {
                current.setDexPath(cached.getDexPath());
                FileTypeUtils.addFlag(current, 256);
            }
            
            if (FileTypeUtils.isFlagMissing(flags, 64, current.getResourcePath())) {
                current.setResourcePath(cached.getResourcePath());
                FileTypeUtils.addFlag(current, 64);
            }
        }
    }

    public static void markFlushScheduled() {
        flushScheduled.set(true);
    }

    public static AtomicBoolean getFlushScheduled() {
        return flushScheduled;
    }

    public static Set getCachedResults() {
        return cachedResults;
    }

    public static final class FlushTask implements Runnable {
        public final CacheManager cacheManager;
        public final int flags;

        public FlushTask(CacheManager cache, int flags) {
            this.cacheManager = cache;
            this.flags = flags;
        }

        @Override
        public final void run() {
            if ((this.flags & 4) != 0) {
                if (flushScheduled.compareAndSet(true, false)) {
                    LogSender.flush();
                }
            }

            // A snapshot: sessions added after this point stay in the set for a later flush,
            // because removeAll drops only the snapshot.
            AppSession[] batch = (AppSession[]) cachedResults.toArray(new AppSession[cachedResults.size()]);
            
            if (batch.length > 0) {
                // Merging first removes matched entries from the map, so takeCache does not write
                // them a second time.
                mergeResults(batch);
                ArrayList<AppSession> cached = takeCache();
                ArrayList<AppSession> current = new ArrayList<>(Arrays.asList(batch));
                cached.addAll(current);
                
                this.cacheManager.putAll(cached);
                cachedResults.removeAll(current);
            } else if (!recentCache.isEmpty()) {
                ArrayList<AppSession> cached = takeCache();
                this.cacheManager.putAll(cached);
            }

            // These run after the local writes and also run when both caches were empty.
            this.cacheManager.syncRemote();
            this.cacheManager.syncCloud();
            this.cacheManager.removeStale();
            flushNow();
        }
    }
}
