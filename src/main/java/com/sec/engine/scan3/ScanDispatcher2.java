/*
 * Runs one scan over the apps supplied by a data source, sending each one to a cloud engine, a
 * local engine or both, and passing results to a dispatch thread. Bit 2 of scanType selects the
 * local route and bit 4 the cloud route. Builder checks the required collaborators. startScan then
 * starts the dispatch thread, the optional cloud handler and a thread pool, and submits the
 * dispatcher that walks the source. Each target found arrives in onError, which filters it,
 * applies skip records and hands it to the engines. Engine results come back through onResult and
 * shouldSkip, which share scannedPaths under this object's monitor. stopScan or onScanEnd set the
 * shared stopped flag and shut everything down.
 */
package com.sec.engine.scan3;

import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.scan2.ScanConfig;
import com.sec.engine.scan2.ScanController;
import com.sec.engine.scan2.ScanEnvironment;
import com.sec.engine.scan2.ScanHandler;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.cloud.scan.CloudRequest;
import com.sec.engine.config3.EngineConfig;
import com.sec.engine.scan.flags.TypeFlags;
import com.sec.engine.scan.filter.SessionMatcher;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.BaseRecord;
import com.sec.engine.app.info.RuntimeFlags;
import com.sec.engine.e.a.skip.SkipExceptionHandler;
import com.sec.engine.e.a.skip.SkipRecord;
import com.sec.engine.e.a.skip.SkipRecordList;
import com.sec.engine.e.a.skip.SkipRecordStore;
import com.sec.engine.search.AppSource;
import com.sec.engine.search.PackageNameSource;
import com.sec.engine.apkscan.PackageScanner;
import com.sec.engine.apkscan.ScanTarget;
import com.sec.engine.thread.NamedThreadFactory;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.log.upload.LogSender;
import com.sec.engine.util.Logger;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

// 控制外置三个策略的集合，分别是：data source | scan type | cloud scan conf，对应的行为分别是：扫哪里的 | 扫什么格式 | 怎么扫
public final class ScanDispatcher2 implements ScanListener {

    private static final String TAG = "ScanDisp";
    /**
     * Cancel flag, set once by stopScan or onScanEnd. The same instance is handed to ScanTask and
     * ScanDispatcher, so setting it stops all of them; it is also checked before events are sent
     * and tasks are submitted.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    // multi-engine route
    public ScanEnvironment localScanner;
    // cloud scan route
    public CloudScanHandler cloudScanner;
    /**
     * Created in startScan. It has one thread when scanType is exactly 4 (cloud only), otherwise
     * RuntimeFlags.getMode() threads. It is shut down on progress in cloud-only mode, at scan end
     * and on stop.
     */
    public ThreadPoolExecutor executor;
    public ScanDispatchThread scanTask; //负责结果的回调
    /**
     * Created by Builder.build from the SDK module and the cloud scan config, so it is never null
     * after a successful build.
     */
    public TslScheduler resultReporter;

    // which level file need be scanned
    public int scanType;

    public EngineConfig cloudScanConf;
    public AppContext sdkModule;
    public AppSource dataSource;
    public ScanHandler scanCallback;
    public CacheManager cacheManager;
    public ScanStartCallback sweeper;
    public SessionMatcher scanFilter; // 扫描过滤器
    /**
     * Taken from cloudScanConf.getTrust() when the config is set. isBlacklisted tests a cached
     * state against these type flags.
     */
    public TypeFlags blacklist; // 黑名单
    public ScanConfig scanSettings;
    public CloudRequest cloudQueryHandle;
    /**
     * Resolved paths already reported by onResult or shouldSkip. Both read and add to it inside
     * synchronized(this), so each path is reported at most once through those two methods.
     */
    public final Set<String> scannedPaths = Collections.synchronizedSortedSet(new TreeSet<String>());
    /**
     * Snapshot taken in startScan. onError searches it for skip records, so it is null until the
     * scan has started.
     */
    public SkipRecordList scanQuery;

    /**
     * Guards startScan and stopScan so a stop cannot run halfway through setup. ready turns true
     * only once every component exists, and waiters on readyCondition are then signalled.
     */
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition readyCondition = lock.newCondition();
    public volatile boolean ready = false;

    public ScanDispatcher2() {
    }


    /**
     * Every setter writes straight into one dispatcher instance, so calling build twice returns
     * the same object. scanFilter is the only collaborator build does not require; onError checks
     * it for null.
     */
    public final static class Builder{
        public final ScanDispatcher2 dispatcher;

        public Builder() {
            dispatcher = new ScanDispatcher2();
        }
        public final Builder withSdkModule(AppContext sdkModule) {
            dispatcher.sdkModule  = sdkModule;
            return this;
        }

        /**
         * A null config is ignored, so build then fails with "cloud scan conf not set!".
         */
        public final Builder withCloudScanConf(EngineConfig cloudScanConf) {
            if (cloudScanConf != null) {
                dispatcher.cloudScanConf = cloudScanConf;
                dispatcher.blacklist = cloudScanConf.getTrust();
            }
            return this;
        }

        public final Builder withScanType(int scanType) {
            dispatcher.scanType = scanType;
            return this;
        }

        public final Builder withDataSource(AppSource dataSource) {
            dispatcher.dataSource = dataSource;
            return this;
        }


        public final Builder withScanCallback(ScanHandler scanCallback) {
            dispatcher.scanCallback = scanCallback;
            return this;
        }

        public final Builder withLocalScanner(ScanEnvironment scanner) {
            dispatcher.localScanner = scanner;
            return this;
        }

        public final Builder withCacheManager(CacheManager cm) {
            dispatcher.cacheManager = cm;
            return this;
        }

        public final Builder withSweeper(ScanStartCallback sweeper) {
            dispatcher.sweeper = sweeper;
            return this;
        }

        public final Builder withScanFilter(SessionMatcher scanFilter) {
            dispatcher.scanFilter = scanFilter;
            return this;
        }
        public final Builder withScanSettings(ScanConfig scanSettings) {
            dispatcher.scanSettings = scanSettings;
            return this;
        }

        public final Builder withCloudQueryHandle(CloudRequest handle) {
            dispatcher.cloudQueryHandle = handle;
            return this;
        }

        /**
         * Fails fast if a required collaborator is missing or scanType is still 0. Only after all
         * checks pass does it create the result reporter, which needs both the SDK module and the
         * cloud config.
         */
        public final ScanDispatcher2 build() {
            if (dispatcher.sdkModule == null) {
                throw new IllegalArgumentException("sdk module not set!");
            }
            if (dispatcher.cloudScanConf == null) {
                throw new IllegalArgumentException("cloud scan conf not set!");
            }
            if (dispatcher.scanType == 0) {
                throw new IllegalArgumentException("scan type not set!");
            }

            if (dispatcher.dataSource == null) {
                throw new IllegalArgumentException("data source not set!");
            }
            if (dispatcher.scanCallback == null) {
                throw new IllegalArgumentException("scan callback not set!");
            }

            if (dispatcher.localScanner == null) {
                throw new IllegalArgumentException("local scanner not set!");
            }
            if (dispatcher.cacheManager == null) {
                throw new IllegalArgumentException("cache manager not set!");
            }

            if (dispatcher.sweeper == null) {
                throw new IllegalArgumentException("sweep not set!");
            }
            if (dispatcher.scanSettings == null) {
                throw new IllegalArgumentException("scan settings not set!");
            }
            if (dispatcher.cloudQueryHandle == null) {
                throw new IllegalArgumentException("cloud scan query handle not set!");
            }

            dispatcher.resultReporter = new TslScheduler(dispatcher.sdkModule, dispatcher.cloudScanConf);
            return dispatcher;
        }

    }

    // 集合的开始扫描事件
    @Override
    public final void onScanStart() {
        // scanTask exists only after startScan, so start events are expected only after that call.
        if (stopped.get()) return;
        scanTask.sendWhat(1, 0);
    }

    /**
     * Forwards the status to the dispatch thread unless stopped. The cloud pending limit and the
     * shutdown are applied even after a stop. cloudScanner is non-null whenever bit 4 is set,
     * because startScan builds it under the same test.
     */
    @Override
    public final void onProgress(int currStatus) {
        if (!stopped.get()) {
            scanTask.sendArg(currStatus);
        }
        if ((scanType & 4) != 0) {
            cloudScanner.setMaxPending(currStatus);
        }

        // In cloud-only mode no local tasks exist, so the pool (which only ran the source walker)
        // is shut down. A shutdown still lets tasks already queued finish.
        if (scanType == 4) {
            shutdownExecutor(executor);
        }
        // For a package-name source, everything collected is handed to the reporter for loading.
        if (dataSource instanceof PackageNameSource) {
            resultReporter.scheduleLoad(dataSource.collect());
        }
    }

    /**
     * Per-target entry point. It builds an AppSession and narrows the scan mode step by step:
     * missing file, filter, skip record, blacklist. Only after that does it route the session to
     * the engines. Most early exits still queue and report the session, so the dispatch thread
     * sees every target.
     */
    @Override
    public final void onError(ScanTarget target) {
        final AppSession info = new AppSession();
        info.getTaskState().setScanType(target.getFlags());
        PackageScanner.scanPackage(target, info);
        final String AppPath = info.getApkInfo().getApkPath();
        // An empty path or a file that no longer exists gets task params (scanType, 0, 1) and is
        // reported at once, without any engine.
        if (TextUtils.isEmpty(AppPath) || !(new File(AppPath).exists())) {
            info.setTaskParams(scanType, 0, 1);
            enqueueResult(info);
            reportResult(info);
            pingCloudScanner();
            return;
        }

		Logger.logDebugf(TAG, "on found:%s", info.getApkInfo().getApkPath());
        if (scanFilter != null && scanFilter.matches(info)) {
            // A session matched by the filter is finished with priority 5 and never reaches an
            // engine.
            finishScan(info);
            Logger.logDebugf(TAG, "skip by filter:%s", info.getApkInfo().getApkPath());
            pingCloudScanner();
            return;
        }

        int matchedScanMode = scanType;
        SkipRecord record = SkipRecordStore.findSkipRecord(info, scanQuery, 0);
        if (record != null) {
            int flag = record.getFlags();
            // Flag bit 0x10 drops the cloud route for this target and any of the low four bits
            // drops the local route. Example: scanType 6 with record flags 0x11 clears both bits,
            // so matchedScanMode becomes 0 and the target is finished below. Flags 0x10 alone
            // leave mode 2, local only.
            if ((flag & 0x10) != 0 && (matchedScanMode & 4) != 0) {
                //本轮跳过云扫描
                matchedScanMode &= ~4;
                info.resetFlags(4);
                pingCloudScanner();
            }
            if ((flag & 0xf) != 0
                    && (matchedScanMode & 2) != 0) {
                //本轮跳过本地扫描
                matchedScanMode &= ~2;
                info.resetFlags(2);
            }
            // The record is told about the session only when at least one route was actually
            // removed.
            if (matchedScanMode != scanType) {
                record.sendStatus(info);
            }
        }

        // Both routes removed means nothing can produce a result, so the session is finished here
        // with priority 5.
        if (( matchedScanMode & (2 | 4)) == 0) {
            finishScan(info);
            Logger.logDebugf(TAG, "skip by both at local and cloud:%s", info.getApkInfo().getApkPath());
            return;
        }

        // Checked after the skip records but flagged with the full scanType, so a blacklisted
        // cache hit is reported without running either engine.
        if (isBlacklisted(info)) {
            enqueueResult(info);
            info.applyFlags(scanType);
            reportResult(info);
            pingCloudScanner();
            return;
        }

        // Cloud submission checks stopped itself. The local task goes through submitTask, which
        // drops it if stopped, or if the pool is missing or shut down.
        if ((matchedScanMode & 4) != 0 && !stopped.get()) {
            cloudScanner.submit(info);
        }

        if ((matchedScanMode & 2) != 0) {
            final ScanTask task = new ScanTask.Builder()
                    .withResult(info)
                    .withLocalScanner(localScanner)
                    .withCancelFlag(stopped)
                    .withCacheManager(cacheManager)
                    .withScanInput(cloudScanConf)
                    .withContext(sdkModule.getContext())
                    .withListener(this)
                    .build();
            submitTask(executor, task);
        }

        // Queued after the engines receive it; their results arrive later through onResult.
        enqueueResult(info);
    }

    /**
     * Merges one engine result: tag 2 comes from the local engine and tag 4 from the cloud engine.
     * Holding the monitor keeps the scannedPaths check and add atomic with shouldSkip. A return
     * before scannedPaths.add leaves the path open, so a later result for the same app can still
     * be reported.
     */
    @Override
    public final void onResult(AppSession info, int engineTag) {
        synchronized (this) {
			Logger.logDebugf(TAG, "scan finish:%s, scan mode:%d", info.getApkInfo().getApkPath(), engineTag);
            if ((scanType & 2) != 0) {
                ((ScanController) sdkModule).enrichResult(info);
            }
            try {
                String appPath = info.getApkInfo().getResolvedPath();
                if (TextUtils.isEmpty(appPath) || scannedPaths.contains(appPath)) {
                    return;
                }
                if (isBlacklisted(info)) {
                    info.startDefaultTask(scanType);
                    reportResult(info);
                    scannedPaths.add(appPath);
                    return;
                }
                // cloudScan is true when bit 4 is clear, and localScan is true when bit 2 is
                // clear.
                boolean cloudScan = (scanType & 4) == 0;
                boolean localScan = (scanType & 2) == 0;
                switch (engineTag) {
                    case 2:
                        // With scanType 6, a local result for an app with no cache and load mode
                        // other than 7 returns here and waits for the cloud result. Priority is 0
                        // when cloud is off or the cache state is not 1, otherwise 2. Example:
                        // cache state 1 with cloud on gives 2.
                        if (cloudScan || info.getCache() != null || info.getLoadTask().getMode() == 7) {
                            // 云扫描未开启, 或者APP有缓存, 或者加载类型为7
                            int priority = cloudScan || (info.getCache() != null
                                    && info.getCache().getState() != 1)
                                    ? 0
                                    : 2;
                            info.startPrimaryTask(scanType, priority);
                            break;
                        } else {
                            return;
                        }
                    case 4:
                        // With cloud only (scanType 4) the default task is used. When both engines
                        // run, the cloud result counts only if the session has a config, and
                        // priority follows the same cache-state rule as above.
                        if (localScan) {
                            info.startDefaultTask(scanType);
                        } else {
                            if (info.getConfig() == null) {
                                return;
                            }
                            int priority = info.getCache() != null
                                    && info.getCache().getState() != 1
                                    ? 0
                                    : 2;
                            info.startPrimaryTask(scanType, priority);
                        }
                        break;

                    default:
                        return;
                }
                reportResult(info);
                scannedPaths.add(appPath);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Returns false for a path already reported. Otherwise it creates a priority-2 primary task
     * when there is a config but no task, and reports the session if it now has a task. The path
     * is recorded either way, so a later onResult for it is dropped.
     */
    @Override
    public final boolean shouldSkip(AppSession info) {
        synchronized (this) {
            String appPath = info.getApkInfo().getResolvedPath();
            if (scannedPaths.contains(appPath)) {   //如果扫描路径已经存在了,就返回
                return false;
            }
            if (isBlacklisted(info)) {
                info.applyFlags(scanType);
            }
            boolean missingTask = info.getTask() == null && info.getConfig() != null;
            if (missingTask) {
                info.startPrimaryTask(scanType, 2);
            }
            boolean hasTask = info.getTask() != null;
            if (hasTask) {
                reportResult(info);
            }
            scannedPaths.add(appPath);
            return hasTask;
        }
    }

    private void enqueueResult(AppSession info) {
        scanTask.enqueue(info);
    }


    /**
     * Natural end of the source. Unlike stopScan it takes no lock and leaves the data source
     * alone. It flushes logs when cloud was used and schedules the cache flush.
     */
    @Override
    public final void onScanEnd() {
        sweeper.onStart();
        stopped.set(true);
        shutdownExecutor(executor);
        if (cloudScanner != null) {
            cloudScanner.quit();
        }
        if ((scanType & 4) != 0) {
            LogSender.flush();
        }
        ScanCache.scheduleFlush(cacheManager, scanType);
    }

    /**
     * A session without a cached record is never blacklisted.
     */
    private boolean isBlacklisted(AppSession info) {
        BaseRecord cache = info.getCache();
        return cache != null && blacklist.hasTypeFlag(cache.getState());
    }

    private void reportResult(AppSession info) {
        scanTask.addResult(info);
    }



    /**
     * Drops the task silently rather than throwing, so callers need not check the pool state.
     */
    private void submitTask(ThreadPoolExecutor e, Runnable task) {
        if (stopped.get()) {
            return;
        }
        if (e == null) {
            return;
        }
        if (e.isShutdown()) {
            return;
        }
        e.execute(task);
    }

    /**
     * Priority 5 marks a session that no engine will scan. It is both queued and reported, like
     * the other early exits.
     */
    private void finishScan(AppSession info) {
        info.startPrimaryTask(scanType, 5);
        enqueueResult(info);
        reportResult(info);
    }

    /**
     * Core and maximum size are both mode, and the deque is unbounded. Because of that, the
     * discard policy only comes into play once the pool is shut down, when later submissions are
     * dropped without an exception.
     */
    public static ThreadPoolExecutor createExecutor(int mode) {
        LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<>();
        ThreadPoolExecutor.DiscardPolicy handler = new ThreadPoolExecutor.DiscardPolicy();
        NamedThreadFactory factory = new NamedThreadFactory(ThreadUtils.replaceSuffix("thread3", "start"), new SkipExceptionHandler(SdkGlobals.getDeviceId()));
        return ThreadUtils.newThreadPool(mode, mode, 0L, TimeUnit.MILLISECONDS, workQueue, factory, handler);
    }

    public static void shutdownExecutor(ThreadPoolExecutor e) {
        if (!e.isShutdown())
            e.shutdown();
    }

    /**
     * The order matters. The dispatch thread starts first because every event is routed through
     * it, and the cloud handler comes before the pool so onError can submit to it. The source
     * walker is submitted last, once everything it calls into exists. A stop that already happened
     * makes this a no-op.
     */
    public final void startScan() {
        lock.lock();
        try {
            Logger.logDebug(TAG, "Ready to scan");
            if (stopped.get()) {
                return;
            }
            scanQuery = ((ScanManager) sdkModule).getTaskSnapshot();
            scanTask = new ScanDispatchThread.ScanDispatchBuilder()
                    .setHandlerSource(scanCallback)
                    .setSettings(cloudScanConf)
                    .setSource((ScanManager) sdkModule)
                    .setDispatcher(this)
                    .setScanUtils(cacheManager)
                    .build();
            //执行Master线程
            scanTask.start();

            if ((scanType & 4) != 0) {
                    /*
                                                        云引擎路由
                                                    */
                cloudScanner = new CloudScanHandler.Builder()
                        .withCacheManager(cacheManager)
                        .withCloudScanConf(cloudScanConf)
                        .withSdkModule(sdkModule)
                        .withScanSettings(scanSettings)
                        .withDispatcher(this)
                        .withQueryHandle(cloudQueryHandle)
                        .build();
                cloudScanner.start();
            }

            if ((scanType & 2) != 0) {
                ScanTask.reset();
            }

            if (scanType == 4) {
                executor = createExecutor(1);
            } else {
                executor = createExecutor(RuntimeFlags.getMode());
            }
            ScanDispatcher dispatch = new ScanDispatcher.Builder()
                    .setContext(sdkModule.getContext())
                    .setScanSource(dataSource)
                    .setStopFlag(stopped)
                    .setHandler(this)
                    .build();
            submitTask(executor, dispatch);
            ready = true;
            readyCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Before ready, scanTask, executor and cloudScanner may not exist, so only the flags are set.
     * After ready, everything is stopped, and reason 1 also flushes logs and schedules the cache
     * write. The result is 0 in every path.
     */
    public final int stopScan(int reason) {
        lock.lock();
        try {
            Logger.logDebugf(TAG, "stop action :%d", reason);
            if (!ready) {
                stopped.set(true);
                dataSource.setStopped(true);
                sweeper.onStart();
                return 0;
            }
            scanTask.stopScan(reason);
            sweeper.onStart();
            dataSource.setStopped(true);
            stopped.set(true);
            shutdownExecutor(executor);
            if ((scanType & 4) != 0) {
                cloudScanner.quit();
            }

            switch (reason) {
                case 1:
                    if ((scanType & 4) != 0) {
                        LogSender.flush();
                    }
                    ScanCache.scheduleFlush(cacheManager, scanType); //写入缓存
                    break;
            }
            return 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Waits on the cloud handler only while running with cloud enabled; otherwise it does nothing.
     */
    private void pingCloudScanner() {
        if (stopped.get()) {
            return;
        }
        if (cloudScanner != null && (scanType & 4) != 0) {
            cloudScanner.awaitHandler();
        }
    }
}
