/*
 * Runs a local scan of one app session as a pooled task, writes the verdict into the session's
 * config record, caches it, reports it to a listener and keeps a shared running average of scan
 * time. run and awaitCloudResult both go through scanLocal, which scans the session directly or,
 * for a system app with split APKs, scans each split and merges their tokens and report entries
 * into the base result. scanFile is the single scanning step: it reuses cloud or local results
 * when the task state allows, and otherwise asks the local scanner for a verdict. The static
 * timing fields are shared by every task and guarded by one lock; Builder assembles a task and
 * checks its required fields.
 */
package com.sec.engine.scan3;

import android.content.Context;
import android.text.TextUtils;

import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.scan2.ScanController;
import com.sec.engine.scan2.ScanEnvironment;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.apkscan.PackageScanner;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.config3.EngineConfig;
import com.sec.engine.scan.flags.ModeFlags;
import com.sec.engine.scan.flags.TypeFlags;
import com.sec.engine.app.info.ApkInfo;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.BaseRecord;
import com.sec.engine.app.info.ConfigRecord;
import com.sec.engine.scan.report.ZeroTypeReport;
import com.sec.engine.scan.util.ScanTimeout;
import com.sec.engine.log.upload.LogSender;
import com.sec.engine.util.FileUtils;
import com.sec.engine.util.Logger;
import com.sec.engine.util.ThreatClassifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class ScanTask implements Runnable {
    /**
     * Guards the four static timing fields, which every task instance updates from its own thread.
     */
    public static ReentrantLock lock = new ReentrantLock();
    /**
     * Average milliseconds per scan, starting at 300 until the first sample; reset() restores that
     * value.
     */
    public static long avgScanMillis = 300;
    public static long startNanos;
    public static long endNanos;
    public static long scanCount;
    /**
     * Shared with the cloud side: awaitCloudResult counts it down once and then waits on it.
     */
    public CountDownLatch cloudLatch;
    public AppSession result;
    public Context context;
    public AtomicBoolean cancelFlag;

    public CacheManager cacheManager;
    public TypeFlags filter;
    public ModeFlags scanPolicy;
    /**
     * Passed to ScanTimeout to decide whether a cached cloud result is still usable.
     */
    public long[] excludeMask;
    /**
     * Total budget in milliseconds that awaitCloudResult spends on its local scan plus its wait
     * for the cloud.
     */
    public long cloudTimeout;
    /**
     * Upper size bound for the extra hash pass over flagged split APKs.
     */
    public long sizeLimit;
    public ScanEnvironment localScanner;
    public ScanListener listener;

    @Override
    public final void run() {
        // Puts the app's resolved path into the thread name, so a thread dump shows which app a
        // worker is scanning.
        Thread.currentThread().setName(ThreadUtils.replaceSuffix("thread3", result.getApkInfo().getResolvedPath()));
        lock.lock();
        try {
            // Only the first task after a reset records the start time, so the average covers the
            // whole batch.
            if (startNanos == 0L) {
                startNanos = System.nanoTime();
            }
        } finally {
            lock.unlock();
        }

        // A session whose load task is already ready is skipped entirely and is not counted in the
        // average.
        if (result.getLoadTask().isReady()) {
            return;
        }

        // Passing false means no cache flush is scheduled from this path; awaitCloudResult passes
        // true.
        AppSession scanResult = scanLocal(false);
        // A null result means the scan was cancelled. The listener gets code 2 at most once per
        // run, and only while the shared cancel flag is still clear.
        if (scanResult != null && !cancelFlag.get() && listener != null) {
            listener.onResult(scanResult, 2);
        }
        lock.lock();
        try {
            scanCount += 1L;
            // The average is recomputed on every tenth scan.
            if (scanCount % 10L == 1L) {
                endNanos = System.nanoTime();
                // Elapsed wall time divided by scans so far: for example, 3300 ms after the
                // eleventh scan gives 300 ms. The result is floored at 1 so callers never see
                // zero.
                avgScanMillis = (long) ((float) TimeUnit.NANOSECONDS.toMillis(endNanos - startNanos) * 1.0F / (float) scanCount);
                if (avgScanMillis <= 0L) {
                    avgScanMillis = 1L;
                }
            }
        } finally {
            lock.unlock();
        }

        // Drops the listener reference so a finished task keeps no callback alive.
        listener = null;
    }

    public final AppSession awaitCloudResult() {
        long startTime = System.currentTimeMillis();
        AppSession scanResult = this.result;
        
        // A session already carrying the secondary flag has that flag cleared and is returned
        // without a local scan.
        if (scanResult.hasSecondaryFlag()) {
            scanResult.resetFlags(2);
        } else {
            scanResult = scanLocal(true);
        }
        
        long elapsed = System.currentTimeMillis() - startTime;
        // With a 1000 ms timeout and a 350 ms local scan, the task waits up to 650 ms. If the
        // budget is already spent, it neither counts down nor waits.
        long remaining = cloudTimeout - elapsed;
        
        if (cloudLatch != null && remaining > 0L) {
            Logger.logDebugf("LocalScan", "wait cloud time:%d", remaining);
            // Counting down before waiting signals this task's share of the latch, so the await
            // only blocks on the other parties.
            cloudLatch.countDown();
            try {
                // Whether the latch reaches zero, times out or is interrupted, the local result is
                // returned as it stands.
                cloudLatch.await(remaining, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // no-op
            }
        }
        
        return scanResult;
    }

    private AppSession scanLocal(boolean forNonSystem) {
        // Non-system apps, and system apps whose array is empty or null, take a single scan that
        // marks the cache.
        if (!result.getApkInfo().isSystemApp()) {
            return scanOnce(forNonSystem, true);
        }

        // These entries are treated as split APK paths. They are paired by index with the array
        // from getGrantedPermissions, which serves as their labels and must be at least as long.
        String[] splits = result.getApkInfo().getRequestedPermissions();
        if (splits != null && splits.length != 0) {
            Logger.logDebugf("LocalScan", "%s has split apk", result.getApkInfo().getDataDir());
            // The base is scanned without marking the cache, because its stored token may still be
            // replaced by the merged split result.
            AppSession base = scanOnce(forNonSystem, false);
            if (base == null) {
                return null;
            }

            // A second hash pass with 512 runs only when the scan policy carries mode flag 1.
            PackageScanner.computeFileHashes(base, 1024, false);
            if (this.scanPolicy != null && this.scanPolicy.hasModeFlag(1)) {
                PackageScanner.computeFileHashes(base, 512, false);
            }

            List<String> paths = new ArrayList<>();
            List<ConfigRecord.ValueTriple> children = new ArrayList<>();
            
            AppContext module = SdkRegistry.getModule("av");
            ScanManager avModule = module instanceof ScanManager ? (ScanManager) module : null;
            
            ConfigRecord.ValueTriple baseEntry = createReportEntry("base", base, avModule);
            if (baseEntry != null) {
                children.add(baseEntry);
            }

            // True means a split scan returned null, which happens only on cancellation; the whole
            // merged scan is then abandoned.
            if (scanSplitApks(splits, result.getApkInfo().getGrantedPermissions(), paths, children, avModule, forNonSystem)) {
                return null;
            }

            // A base whose cache passes the trust filter is returned as is, without a merged token
            // or child entries.
            if (isFlagged(base)) {
                return base;
            }

            // A base token beginning with White is kept. Otherwise the base token is appended
            // last, and one token picked from all of the splits' tokens plus the base's replaces
            // it.
            boolean isWhite = ThreatClassifier.startsWithIgnoreCase(base.getConfig().getToken(), "White");
            if (!isWhite) {
                paths.add(base.getConfig().getToken());
                base.getConfig().setToken(joinPaths(paths));
            }

            base.getConfig().setChildren(children);
            return base;
        } else {
            return scanOnce(forNonSystem, true);
        }
    }

    private boolean scanSplitApks(String[] paths, String[] labels, List<String> result, 
            List<ConfigRecord.ValueTriple> children, ScanController controller, boolean flag) {
        // Each split gets a fresh session that copies the parent's identity fields and is marked
        // as a system app. Its cache is checked before scanning so scanFile can reuse earlier
        // results.
        int count = paths.length;
        
        for (int i = 0; i < count; i++) {
            String path = paths[i];
            String label = labels[i];
            
            AppSession parent = this.result;
            AppSession split = new AppSession();
            ApkInfo splitInfo = split.getApkInfo();
            
            splitInfo.setApkPath(path);
            splitInfo.setApkSize(FileUtils.getFileSize(path));
            splitInfo.setVersionName(label);
            splitInfo.setDataDir(parent.getApkInfo().getDataDir());
            splitInfo.setStatus(parent.getApkInfo().getStatus());
            splitInfo.setSystemApp(true);
            splitInfo.setInstallTime(parent.getApkInfo().getInstallTime());
            splitInfo.setNativeLibDir(parent.getApkInfo().getNativeLibDir());
            splitInfo.setProcessName(parent.getApkInfo().getProcessName());
            splitInfo.setUpdateTime(parent.getApkInfo().getUpdateTime());
            splitInfo.setPublicKey(parent.getApkInfo().getPublicKey());
            splitInfo.setSharedUserId(parent.getApkInfo().getSharedUserId());
            splitInfo.setDebuggable(parent.getApkInfo().isDebuggable());
            
            this.cacheManager.checkCache(split);
            // Marks the cache and passes cloud as true, so a fresh local verdict for a split is
            // also stored through ScanCache.cacheResult.
            AppSession scanResult = scanFile(split, flag, true, true);
            
            if (scanResult == null) {
                return true;
            }
            
            result.add(split.getConfig().getToken());
            children.add(createReportEntry(label, scanResult, controller));
            
            BaseRecord config = scanResult.getConfig();
            config.getToken();
            
            // A split with special flags is always reported through LogSender. It also gets a hash
            // pass with 16 when the policy has mode flag 4 and the APK is no larger than
            // sizeLimit.
            if (scanResult.hasSpecialFlags()) {
                if (this.scanPolicy != null && this.scanPolicy.hasModeFlag(4)) {
                    ApkInfo info = scanResult.getApkInfo();
                    if (info.getApkSize() <= this.sizeLimit) {
                        PackageScanner.computeFileHashes(scanResult, 16, false);
                    }
                }
                
                LogSender.submit(new ZeroTypeReport(scanResult));
            }
        }
        
        return false;
    }

    private ConfigRecord.ValueTriple createReportEntry(String name, AppSession session, ScanController controller) {
        // Returns null without a session or controller; the base entry is only added when
        // non-null.
        if (session == null || controller == null) {
            return null;
        }
        
        String path = "";
        // Prefers the cached token when the cache's state passes the trust filter, then the config
        // token, else the empty string.
        if (session.getCache() != null && isFiltered(session.getCache())) {
            path = session.getCache().getToken();
        } else if (session.getConfig() != null) {
            path = session.getConfig().getToken();
        }
        
        String resolved = controller.resolvePath(path);
        return new ConfigRecord.ValueTriple(name, path, resolved);
    }

    private String joinPaths(List<String> paths) {
        if (paths.isEmpty()) {
            return null;
        }
        
        StringBuilder builder = new StringBuilder();
        // Every entry is followed by a semicolon and the final one is removed, so a null entry
        // leaves an empty slot: a, null, b joins to a;;b.
        for (String path : paths) {
            if (path != null) {
                builder.append(path);
            }
            builder.append(';');
        }
        
        builder.deleteCharAt(builder.length() - 1);
        String joined = builder.toString();
        
        // The local scanner picks an entry by index; otherwise the last path is used.
        int index = this.localScanner.getSettingValue(joined);
        int lastIndex = paths.size() - 1;
        String lastPath = paths.get(lastIndex);
        
        // An index of lastIndex or beyond, or a negative one, falls back to the last entry, which
        // scanLocal makes the base token.
        if (index >= 0 && index < lastIndex) {
            return paths.get(index);
        }
        return lastPath;
    }

    private AppSession scanOnce(boolean forNonSystem, boolean markCache) {
        return scanFile(result, forNonSystem, markCache, false);
    }

    private AppSession scanFile(AppSession session, boolean flag1, boolean markCache, boolean cloud) {
        // A session with no resolved path gets a config in state 9 and is returned without
        // scanning.
        if (TextUtils.isEmpty(session.getApkInfo().getResolvedPath())) {
            ConfigRecord empty = new ConfigRecord();
            empty.setState(9);
            session.setConfig(empty);
            return session;
        }
        
        boolean fromCloud = (session.getTaskState().getScanType() & 4) != 0;
        // Scan-type bit 4 reuses a cloud result, but only when the cached state passes the trust
        // filter and ScanTimeout does not report it as expired under excludeMask.
        if (fromCloud && isFlagged(session) && !ScanTimeout.isTimedOut(session, this.excludeMask)) {
            Logger.logDebugf("LocalScan", "local from cloud:%s", session.getApkInfo().getApkPath());
            session.getLoadTask().setCached(session.getLoadTask().isCloudCached());
            return session;
        }
        
        boolean fromLocal = (session.getTaskState().getScanType() & 2) != 0;
        // Scan-type bit 2 with an existing config returns it unchanged, so an earlier local
        // verdict is not recomputed.
        if (fromLocal && session.getConfig() != null) {
            return session;
        }
        
        // Cancellation is checked only here, just before the costly local scan; earlier exits
        // still return a session.
        if (this.cancelFlag != null && this.cancelFlag.get()) {
            return null;
        }
        
        // processResult is expected to fill in the session's config, which the following lines
        // then dereference.
        localScanner.processResult(session);
        ConfigRecord config = session.getConfig();
        
        // Missing hash and source directory fields are filled from the scanner; the version is
        // always overwritten.
        config.setVersion(localScanner.getServerUrl());
        if (TextUtils.isEmpty(config.getHash())) {
            config.setHash(localScanner.getLicenseKey());
        }
        if (TextUtils.isEmpty(config.getSourceDir())) {
            config.setSourceDir(localScanner.getConfigHash());
        }
        
        Logger.logDebugf("LocalScan", "local from local:%s", session.getApkInfo().getApkPath());
        
        BaseRecord record = session.getConfig();
        if (record != null) {
            String token = record.getToken();
            // State follows the token: empty gives 5, a case-sensitive White prefix gives 3, and
            // anything else gives 4.
            if (TextUtils.isEmpty(token)) {
                record.setState(5);
            } else if (token.startsWith("White")) {
                record.setState(3);
            } else {
                record.setState(4);
            }
        }
        
        // Results are stored only when the caller asked for cache marking and scan-type bit 2 is
        // set; the loaded-from-cache marker records the same condition.
        if (markCache && fromLocal) {
            this.cacheManager.storeEntry(session);
            if (cloud) {
                ScanCache.cacheResult(session);
            }
        }
        
        session.getLoadTask().setCached(markCache && fromLocal);
        
        if (flag1) {
            ScanCache.scheduleFlush(this.cacheManager, 2);
        }
        
        return session;
    }

    private boolean isFlagged(AppSession session) {
        return isFiltered(session.getCache());
    }

    private boolean isFiltered(BaseRecord config) {
        // A missing record never counts as filtered; otherwise the record's state is tested
        // against the trust flags.
        return config != null && this.filter.hasTypeFlag(config.getState());
    }

    /**
     * Restores the timing statistics to their initial values, so the next run starts a new
     * average.
     */
    public static void reset() {
        lock.lock();
        try {
            startNanos = 0L;
            endNanos = 0L;
            scanCount = 0L;
            avgScanMillis = 300L;
        } finally {
            lock.unlock();
        }
    }

    public static long getAvgScanMillis() {
        lock.lock();
        try {
            return avgScanMillis;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Each builder wraps one task instance, so repeated build calls return the same object.
     */
    public static final class Builder {
        public final ScanTask target;

        public Builder() {
            this.target = new ScanTask();
        }

        public final Builder withLocalScanner(ScanEnvironment scanner) {
            this.target.localScanner = scanner;
            return this;
        }

        /**
         * Copies the trust filter, output policy, cache times, per-request timeout and size limit
         * from the engine configuration.
         */
        public final Builder withScanInput(EngineConfig input) {
            EngineConfig src = input;
            ScanTask dst = this.target;
            dst.filter = src.getTrust();
            dst.scanPolicy = src.getExtraOutput();
            dst.excludeMask = src.getCacheTimes();
            dst.cloudTimeout = src.getSingleRequestTimeout();
            dst.sizeLimit = src.getMd5MaxSize();
            return this;
        }

        public final Builder withResult(AppSession value) {
            this.target.result = value;
            return this;
        }

        public final Builder withCacheManager(CacheManager value) {
            this.target.cacheManager = value;
            return this;
        }

        public final Builder withContext(Context ctx) {
            this.target.context = ctx;
            return this;
        }

        public final Builder withListener(ScanListener target) {
            this.target.listener = target;
            return this;
        }

        public final Builder withCancelFlag(AtomicBoolean flag) {
            this.target.cancelFlag = flag;
            return this;
        }

        public final Builder withCloudLatch(CountDownLatch latch) {
            this.target.cloudLatch = latch;
            return this;
        }

        /**
         * Result, local scanner, cache manager and context are checked here. The listener and
         * latch may stay null, and the cancel flag is not checked even though run reads it.
         */
        public final ScanTask build() {
            if (this.target.result == null) {
                throw new IllegalArgumentException("scan input not set!");
            }
            if (this.target.localScanner == null) {
                throw new IllegalArgumentException("local scanner not set!");
            }
            if (this.target.cacheManager == null) {
                throw new IllegalArgumentException("cache manager not set!");
            }
            if (this.target.context == null) {
                throw new IllegalArgumentException("context not set!");
            }
            return this.target;
        }
    }
}
