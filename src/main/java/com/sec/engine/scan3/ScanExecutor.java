/*
 * Coordinates the scan of one AppSession. scanMeta lets TslScheduler decide whether to start a
 * background log load, applies any matching skip record, and dispatches by mode to a synchronous
 * cloud scan (scanSync) or a verify scan (VerifyScanTask). It then caches the result and starts
 * the session's next task. Cloud scan tasks go to a lazily built three-thread pool guarded by
 * lock. An IdleReaper inside that pool shuts it down after a quiet five-second interval, and
 * execute2 rebuilds it on demand.
 */
package com.sec.engine.scan3;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.thread.NamedThreadFactory;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.scan2.ScanEnvironment;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.cloud.scan.CloudRequest;
import com.sec.engine.config3.EngineConfig;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.e.a.skip.SkipExceptionHandler;
import com.sec.engine.e.a.skip.SkipRecord;
import com.sec.engine.e.a.skip.SkipRecordStore;
import com.sec.engine.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class ScanExecutor {
    private final EngineConfig scanConfig;
    private final CacheManager scanUtils;
    private final AppContext settings;
    private final CloudRequest scanCallbacks;
    private final Object lock;
    /**
     * Not final: setListener can swap it, and tasks pick up the current value when they run.
     */
    private ScanEnvironment listener;
    private final TslScheduler tslScheduler;
    /**
     * Built or replaced in execute2 and cleared in shutdown, both under lock; null means the next
     * submission creates a new pool.
     */
    private ThreadPoolExecutor executor;

    public ScanExecutor(AppContext s, ScanEnvironment l, CacheManager u, EngineConfig c, CloudRequest cb) {
        this.settings = s;
        this.listener = l;
        this.scanUtils = u;
        this.scanConfig = c;
        this.lock = new Object();
        this.scanCallbacks = cb;
        this.tslScheduler = new TslScheduler(s, c);
    }

    /**
     * Static accessors take the owner explicitly; MetaScanTask and VerifyScanTask read every
     * collaborator through them.
     */
    public static EngineConfig getScanConfig(ScanExecutor owner) {
        return owner.scanConfig;
    }

    public static CacheManager getScanUtils(ScanExecutor owner) {
        return owner.scanUtils;
    }

    public static ScanEnvironment getListener(ScanExecutor owner) {
        return owner.listener;
    }

    public static AppContext getSettings(ScanExecutor owner) {
        return owner.settings;
    }

    public static CloudRequest getScanCallbacks(ScanExecutor owner) {
        return owner.scanCallbacks;
    }

    public static ThreadPoolExecutor getExecutor(ScanExecutor owner) {
        return owner.executor;
    }

    /**
     * Recreates the pool when it is missing or shut down, then submits the task. The pool has
     * three fixed threads, an unbounded deque and DiscardPolicy, so a task the pool rejects is
     * dropped instead of throwing.
     */
    private synchronized void execute2(Runnable task) {
        Logger.logDebug("SingleScan", "ASBS");
        synchronized (lock) {
            if (executor == null || executor.isShutdown()) {
                synchronized (lock) {
                    if (executor == null || executor.isShutdown()) {
                        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();
                        ThreadPoolExecutor pool2 = ThreadUtils.newThreadPool(3, 3, 0L,
                                TimeUnit.MILLISECONDS, queue,
                                new NamedThreadFactory("thread5", new SkipExceptionHandler(SdkGlobals.getDeviceId())),
                                new ThreadPoolExecutor.DiscardPolicy());
                        executor = pool2;
                        // The reaper is the first task in each new pool and holds one of the three
                        // threads until it shuts the pool down.
                        pool2.execute(new IdleReaper());
                    }
                }
            }
            synchronized (lock) {
                if (executor != null) {
                    executor.execute(task);
                }
            }
        }
    }

    /**
     * Nulls the field under lock so the next execute2 builds a fresh pool; shutdown() still lets
     * already submitted tasks finish.
     */
    public static void shutdown(ScanExecutor owner) {
        synchronized (owner.lock) {
            if (owner.executor != null) {
                owner.executor.shutdown();
                owner.executor = null;
            }
        }
    }

    public final void setListener(ScanEnvironment listener) {
        this.listener = listener;
    }

    /**
     * Returns the same session it received after mutating it. Mode is tested as bits (values 2 and
     * 4) in the skip and flush checks but matched exactly in the switch.
     */
    public final AppSession scanMeta(AppSession meta, int mode, CountDownLatch latch) {
        tslScheduler.refresh();

        if (meta != null) {
            ScanManager mgr = (ScanManager) settings;
            if (mgr != null) {
                SkipRecord record = SkipRecordStore.findSkipRecord(meta, mgr.getTaskSnapshot(), 0);
                if (record != null) {
                    int flg = record.getFlags();
                    // State flags are cleared whenever a record matches and are set again only
                    // when the record's bits overlap mode. Example: flags 0x13 gives over = 4 | 2
                    // = 6; with mode 2 the overlap is 2, so sendStatus runs and the state becomes
                    // 6.
                    meta.getTaskState().setFlags(0);
                    int over = (flg & 0x10) != 0 ? 4 : 0;
                    if ((flg & 0xF) != 0) {
                        over |= 2;
                    }
                    if (over != 0 && (mode & over) != 0) {
                        record.sendStatus(meta);
                        meta.getTaskState().setFlags(over);
                    }
                }
            }
        }
        // Execute modes
        boolean doLocalTask = false;
        boolean doCloudQueue = false;
        // Modes 6 and 2 both run scanSync, but only 2 sets doLocalTask. Mode 4 runs VerifyScanTask
        // on a thread named from the resolved path, unless the tertiary flag is set, in which case
        // the load task phase is set to 4.
        switch (mode) {
            case 6:
                scanSync(meta, latch);
                break;
            case 2:
                doLocalTask = true;
                scanSync(meta, latch);
                break;
            case 4:
                doCloudQueue = true;
                if (meta.hasTertiaryFlag()) {
                    meta.getLoadTask().setPhase(4);
                } else {
                    AtomicReference<AppSession> out = new AtomicReference<>();
                    ThreadUtils.startAndWait(
                            ThreadUtils.replaceSuffix("thread5", meta.getApkInfo().getResolvedPath()),
                            new VerifyScanTask(ScanExecutor.this, meta, out),
                            new SkipExceptionHandler(SdkGlobals.getDeviceId())
                    );
                    out.get();
                }
                break;
            default:
                break;
        }

        // Cache result & adjust phase
        ScanCache.cacheResult(meta);
        // Mode 4 or 6, or any mode carrying value 4, schedules a cache flush.
        if ((mode & 4) != 0) {
            ScanCache.markFlushScheduled();
        }

        // Branch order sets priority: a cache state flagged by the trust config wins over the
        // mode. After that, mode 2 gets primary variant 0, mode 4 gets the default task, and mode
        // 6 or any other mode reaches the final branch.
        if (meta.getCache() != null && scanConfig.getTrust().hasTypeFlag(meta.getCache().getState())) {
            meta.startDefaultTask(mode);
        } else if (doLocalTask) {
            meta.startPrimaryTask(mode, 0);
        } else if (doCloudQueue) {
            meta.startDefaultTask(mode);
        } else {
            // no detection or category 1 gives 2, otherwise 0
            int modeChoice = meta.getCache() == null || meta.getCache().getState() == 1 ? 2 : 0;
            meta.startPrimaryTask(mode, modeChoice);
        }

        return meta;
    }

    /**
     * With a latch, a null or tertiary-flagged session counts the latch down at once; otherwise a
     * one-entry CloudScanTask carrying the latch is queued through execute2. After that it runs
     * MetaScanTask on a thread named from the resolved path and returns what that task stored.
     */
    private AppSession scanSync(AppSession meta, CountDownLatch latch) {
        if (latch != null) {
            if (meta == null) {
                latch.countDown();
            } else if (meta.hasTertiaryFlag()) {
                meta.getLoadTask().setPhase(4);
                latch.countDown();
            } else {
                List<AppSession> list = new ArrayList<>();
                list.add(meta);
                CloudScanTask task = new CloudScanTask.Builder()
                        .setEntries(list)
                        .setCloudConf(scanConfig)
                        .setCacheManager(scanUtils)
                        .setSdkModule(settings)
                        .setQueryHandle(scanCallbacks)
                        .setLatch(latch)
                        .build();
                execute2(task);
            }
        }
        AtomicReference<AppSession> out2 = new AtomicReference<>();
        ThreadUtils.startAndWait(
                ThreadUtils.replaceSuffix("thread3", meta.getApkInfo().getResolvedPath()),
                new MetaScanTask(ScanExecutor.this, latch, meta, out2),
                new SkipExceptionHandler(SdkGlobals.getDeviceId())
        );
        return out2.get();
    }

    // Shuts the pool down once no new task arrived within a 5 s interval
    public final class IdleReaper implements Runnable {
        /**
         * getTaskCount is never negative, so the first check after five seconds cannot trigger a
         * shutdown.
         */
        private long lastTaskCount = -1L;

        @Override
        public final void run() {
            while (true) {
                synchronized (this) {
                    try {
                        // Interrupts are swallowed and the loop keeps polling; only an unchanged
                        // count ends it.
                        wait(5000L);
                    } catch (InterruptedException ignored){

                    }
                }
                // The count covers every task ever scheduled, the reaper included, so an equal
                // value means nothing new was submitted during the last wait.
                long taskCount = executor.getTaskCount();
                if (taskCount == lastTaskCount) {
                    shutdown(ScanExecutor.this);
                    return;
                }
                lastTaskCount = taskCount;
            }
        }
    }
}
