/*
 * Collects apps submitted for cloud scanning on one handler thread and groups them into batches
 * that run as CloudScanTask on a separate thread. Each submitted AppSession first goes through
 * CloudScanner.scanFile: a failure is reported to the ScanListener with result code 4, and a
 * success joins pendingList. After each item, and on a self-posted timer message, the handler
 * decides whether to launch the batch from its size, the configured priority, measured costs, the
 * expected entry count and the time since the last launch. The Builder must supply every
 * dependency, and build installs a stopped placeholder task that handleMessage needs to be
 * non-null. quit stops the queue and the task and detaches the listener.
 */
package com.sec.engine.scan3;

import android.os.Message;

import com.sec.engine.app.info.AppSession;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.cloud.scan.CloudRequest;
import com.sec.engine.config3.EngineConfig;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.e.a.skip.SigVersionProvider;
import com.sec.engine.e.a.skip.SkipExceptionHandler;
import com.sec.engine.scan.util.CloudScanner;
import com.sec.engine.scan2.ScanConfig;
import com.sec.engine.thread.MessageHandlerThread;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// Function: Handler-based cloud scan pipeline

public final class CloudScanHandler extends MessageHandlerThread {

    /**
     * MSG_SCAN_ITEM carries an AppSession, MSG_DISPATCH is the timed batch check, and MSG_SYNC
     * only increments messageCount.
     */
    private static final int MSG_SCAN_ITEM = 1;
    private static final int MSG_DISPATCH = 2;
    private static final int MSG_SYNC = 7;

    /**
     * Expected number of entries, written from other threads through setMaxPending; 0 disables the
     * count-based triggers.
     */
    public volatile int maxPending;
    /**
     * Shared with CloudScanner.scanFile and checked before every send and at several steps of
     * handleMessage, so a quit takes effect in the middle of a message.
     */
    public final AtomicBoolean quitted;
    /**
     * The read side wraps the onResult callback and the write side wraps clearing dispatcher in
     * quit, so the listener is not nulled while a callback is running.
     */
    public final ReentrantReadWriteLock lock2;
    public long[] costStats;                       // [0] total scan cost, [1] scan count
    /**
     * Priority-2 backoff: waitMs starts at 500 and grows by 500 times backoffRounds each time a
     * priority-2 batch is judged ready.
     */
    public long backoffRounds;
    public long waitMs;
    /**
     * System.nanoTime of the last batch launch, or of construction, against which timeoutMs is
     * measured.
     */
    public long lastScanNanos;
    public CloudRequest queryHandle;
    /**
     * Entries handled through MSG_SCAN_ITEM or MSG_SYNC; equality with maxPending means every
     * expected entry has been seen.
     */
    public int messageCount;

    public AppContext sdkModule;
    public ScanListener dispatcher;
    public ScanConfig scanSettings;
    public CacheManager cacheManager;

    /**
     * Not null after Builder.build, which sets currentTask and nextTask to the same stopped
     * placeholder; nextTask is not reassigned afterwards, so equality with it marks that no real
     * batch has started.
     */
    public CloudScanTask currentTask;
    public List<AppSession> pendingList;
    public CloudScanTask nextTask;
    /**
     * Milliseconds that pendingList may age after the last launch before a batch is forced; set by
     * withCloudScanConf.
     */
    public long timeoutMs;
    public EngineConfig cloudScanConf;

    public CloudScanHandler() {
        super("thread4", new SkipExceptionHandler(SdkGlobals.getDeviceId()));

        waitMs = 500;
        costStats = new long[2];
        pendingList = new ArrayList<>();
        CloudScanTask.resetStats();
        maxPending = 0;
        backoffRounds = 0;
        lastScanNanos = System.nanoTime();
        quitted = new AtomicBoolean(false);
        lock2 = new ReentrantReadWriteLock();
    }

    // Builds a cloud scan task from the pending entries
    private CloudScanTask buildTask() {
        // The entries are copied, so replacing pendingList afterwards leaves the task's list
        // untouched.
        CloudScanTask.Builder builder = new CloudScanTask.Builder();
        builder.setEntries(new ArrayList<>(pendingList)).setSdkModule(sdkModule).setCacheManager(cacheManager).setCloudConf(cloudScanConf).setQueryHandler(dispatcher).setQueryHandle(queryHandle);
        return builder.build();
    }

    // Safe message send with quit check
    private void sendMessage(int what, long delayMillis) {
        // Once quitted, no new message is posted, so the chain of dispatch checks ends.
        if (quitted.get()) return;
        sendWhat(what, delayMillis);
    }

    // Cloud scan message handler state machine
    @Override
    public final boolean handleMessage(Message msg) {
        // After quit, every message, MSG_SYNC included, is consumed as handled and ignored.
        if (quitted.get()) return true;
        switch (msg.what) {
            case MSG_SYNC:
                messageCount++;
                break;
            case MSG_DISPATCH:
                if (quitted.get()) break;

                // The batch window counts from lastScanNanos; e.g. timeoutMs 5000 becomes
                // 5,000,000,000 ns, and a launch 6 s ago makes withinTimeout false.
                long timeoutNs = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
                boolean withinTimeout = lastScanNanos <= 0 || System.nanoTime() - lastScanNanos <= timeoutNs;

                boolean batchReady = false;
                // While scan items are still queued the decision is left to them; otherwise the
                // batch is ready when all expected entries were handled or at least 15 are
                // pending, and if neither holds the check is re-posted with the average item cost
                // as its delay.
                if (!hasMessage(MSG_SCAN_ITEM)) {
                    if ((messageCount == maxPending && maxPending != 0) || pendingList.size() >= 15) {
                        batchReady = true;
                    } else {
                        sendMessage(MSG_DISPATCH, isNotReady());
                    }
                }
                // A batch that is neither ready nor timed out waits for the next check.
                if (!batchReady && withinTimeout) break;

                if (pendingList.isEmpty() || quitted.get()) break;

                // Only one batch runs at a time, so a running task defers the launch by re-posting
                // the check.
                if (currentTask.isRunning() && !currentTask.isFinished()) {
                    sendMessage(MSG_DISPATCH, isNotReady());
                    break;
                }

                if (quitted.get()) break;
                Logger.logDebugf("CloudScan", "trigger cloud scan by timeout, size:%d", pendingList.size());
                currentTask = buildTask();
                if (!quitted.get()) {
                    // "thread4" is the handler thread, "thread5" is the dispatch task thread
                    ThreadUtils.start2("thread5", currentTask, new SigVersionProvider(SdkGlobals.getDeviceId()));
                    // pendingList is replaced only after the start and only when not quitted; the
                    // task already holds its own copy.
                    pendingList = new ArrayList<>();
                    lastScanNanos = System.nanoTime();
                }
                break;

            case MSG_SCAN_ITEM:
                if (!(msg.obj instanceof AppSession)) break;
                AppSession scanInfo = (AppSession) msg.obj;
                Logger.logDebugf("CloudScan", "extract cloud scan info:%s", scanInfo.getApkInfo().getApkPath());
                // The thread is renamed from "thread4" and the handled app's data directory for
                // this item.
                Thread.currentThread().setName(ThreadUtils.replaceSuffix("thread4", scanInfo.getApkInfo().getDataDir()));
                // Counted whether or not the item is scanned below, so messageCount can reach
                // maxPending even when entries are skipped.
                messageCount++;
                // Entries whose load task is already ready are neither scanned nor queued.
                if (!scanInfo.getLoadTask().isReady()) {
                    // Per-app latency tracking
                    AtomicLong cost = new AtomicLong(0L);
                    // scanFile writes its cost into the AtomicLong; the running total and count
                    // feed the average that isNotReady returns.
                    boolean scanned = CloudScanner.scanFile(scanInfo, cacheManager, cloudScanConf, quitted, cost);
                    long costVal = cost.get();
                    costStats[0] += costVal;
                    costStats[1] += 1L;

                    // A failed scan is reported at once with result code 4 instead of being
                    // batched; the read lock and null check keep this from racing quit, which
                    // clears dispatcher under the write lock.
                    if (!scanned) {
                        if (!quitted.get()) {
                            Lock rl = lock2.readLock();
                            rl.lock();
                            try {
                                if (dispatcher != null) {
                                    dispatcher.onResult(scanInfo, 4);
                                }
                            } finally {
                                rl.unlock();
                            }
                        }
                    } else {
                        pendingList.add(scanInfo);
                    }
                }

                if (quitted.get()) break;
                long timeoutNs2 = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
                // a timed-out, non-empty batch with no running task is scanned at once
                boolean canScan = true;
                readyCheck:
                if (lastScanNanos <= 0 || System.nanoTime() - lastScanNanos <= timeoutNs2
                        || pendingList.isEmpty() || currentTask.isRunning()) {
                    // threshold is the pending size that triggers a launch: 100 for priority 1,
                    // 120 for priority 2, the configured batch limit for 3; any other priority
                    // never launches from here.
                    int priority = scanSettings.getPriority();
                    int threshold;
                    switch (priority) {
                        case 1: threshold = 100; break;
                        case 2: threshold = 120; break;
                        case 3: threshold = cloudScanConf.getBatchLimit(); break;
                        default: canScan = false; break readyCheck;
                    }
                    if (maxPending > 0) {
                        // Once every expected entry is handled, the size checks are skipped, so
                        // the final, possibly small, batch goes out unless a task is still
                        // running.
                        if (messageCount == maxPending) {
                            if (currentTask.isRunning() && !currentTask.isFinished()) {
                                canScan = false;
                            }
                            break readyCheck;
                        }
                        // With a known total, fewer than 15 pending entries or an average item
                        // cost under 15 holds the batch.
                        if (pendingList.size() < 15) {
                            canScan = false;
                            break readyCheck;
                        }
                        long avgCostVal = isNotReady();
                        if (avgCostVal < 15) {
                            canScan = false;
                            break readyCheck;
                        }
                        // When maxPending*(unitTime-avgCostVal)-waitTime, divided by unitTime, is
                        // not positive, the threshold becomes how many items fit into what remains
                        // of timeoutMs after waitTime; e.g. maxPending 20, unitTime 50, avgCostVal
                        // 60 and waitTime 300 give (-200-300)/50 = -10, so with timeoutMs 5000 the
                        // threshold is (5000-300)/60 = 78.
                        long waitTime = CloudScanTask.getAverageCost();
                        long unitTime = ScanTask.getAvgScanMillis();
                        if ((maxPending * (unitTime - avgCostVal) - waitTime) / unitTime <= 0) {
                            int estimated = (int) ((timeoutMs - waitTime) / avgCostVal);
                            if (estimated > 0) {
                                threshold = estimated;
                            }
                        }
                    }

                    // Fewer than 15 pending entries never launch here, whatever the threshold.
                    if (pendingList.size() >= 15) {
                        boolean ready = pendingList.size() >= threshold;
                        // Priority 2 is also ready once the total scan cost exceeds waitMs, and
                        // each time it is judged ready waitMs rises even if the launch is then
                        // held: from 500, rounds 3 then 6 give 2000 then 5000.
                        if (priority == 2) {
                            ready = ready || (costStats[0] > waitMs);
                            if (ready) {
                                backoffRounds += 3;
                                waitMs += 500 * backoffRounds;
                            }
                        }
                        if (!ready || (currentTask.isRunning() && !currentTask.isFinished())) {
                            canScan = false;
                        } else {
                            canScan = true;
                        }
                    } else {
                        canScan = false;
                    }
                }

                if (canScan) {
                    Logger.logDebugf("CloudScan", "can cloud scan, size:%d", pendingList.size());
                    // The launch also needs currentTask to be the untouched placeholder or
                    // finished; otherwise pendingList keeps growing.
                    if (nextTask.equals(currentTask) || currentTask.isFinished()) {
                        currentTask = buildTask();
                        pendingList = new ArrayList<>();
                        ThreadUtils.start2("thread5", currentTask, new SigVersionProvider(SdkGlobals.getDeviceId()));
                        lastScanNanos = System.nanoTime();
                    }
                }
                if (quitted.get()) break;
                // When the last expected entry was handled and a scan was allowed, no further
                // check is scheduled.
                if (maxPending > 0 && messageCount == maxPending && canScan) break;
                // Otherwise one dispatch check is kept pending, delayed by CloudScanTask's average
                // cost, so leftover entries are flushed after the timeout even if no more items
                // arrive.
                if (!hasMessage(MSG_SCAN_ITEM) && !hasMessage(MSG_DISPATCH)) {
                    sendMessage(MSG_DISPATCH, CloudScanTask.getAverageCost());
                }
                break;

            default:
                return false;
        }
        return true;
    }

    // Helper -- returns average processing latency, 100 when nothing was measured
    private long isNotReady() {
        if (costStats[1] == 0L) {
            return 100L;
        }
        // The float division truncates; e.g. 250 over 3 gives 83, and 0 over 5 gives 0, which is
        // replaced by 100.
        long avg = (long) ((float) costStats[0] * 1.0f / (float) costStats[1]);
        return avg == 0L ? 100L : avg;
    }

    // Posts MSG_SYNC, which counts one more handled entry
    public final void awaitHandler() {
        // Lets a caller account for an entry that is not submitted, so messageCount can still
        // reach maxPending.
        sendMessage(MSG_SYNC, 0L);
    }

    // Sets the expected number of entries
    public final void setMaxPending(int maxPending) {
        // Read on the handler thread through the volatile field; 0 keeps the count-based triggers
        // off.
        this.maxPending = maxPending;
    }

    // Submit a scan request to the handler queue
    public final void submit(AppSession appsession) {
        if (quitted.get()) return;
        // Items submitted before quit but not yet handled are removed by quit.
        sendObject(MSG_SCAN_ITEM, appsession, 0L);
    }

    // Handler shutdown
    @Override
    public final boolean quit() {
        // The flag is set first so handleMessage and sendMessage stop before the queue is cleared;
        // a queued MSG_SYNC stays but is ignored.
        quitted.set(true);
        removeMessages(new int[]{MSG_SCAN_ITEM, MSG_DISPATCH});
        // currentTask is still the placeholder if no batch ran, and build already stopped that
        // one.
        currentTask.stop();
        // Taking the write lock waits out any onResult call in progress before dispatcher is
        // cleared.
        Lock writeLock = lock2.writeLock();
        writeLock.lock();
        this.dispatcher = null;
        writeLock.unlock();
        return super.quit();
    }

    // Creates a stopped placeholder task and makes it current
    public static void rotateTask(CloudScanHandler handler) {
        // buildTask here copies the still-empty pendingList.
        handler.nextTask = handler.buildTask();
        handler.nextTask.stop();
        handler.currentTask = handler.nextTask;
    }

    // Builder setter for cacheManager
    public static CacheManager setCacheManager(CloudScanHandler handler, CacheManager cacheManager) {
        handler.cacheManager = cacheManager;
        return cacheManager;
    }

    // Builder setter for cloudScanConf
    public static EngineConfig setCloudScanConf(CloudScanHandler handler, EngineConfig cloudScanConf) {
        handler.cloudScanConf = cloudScanConf;
        return cloudScanConf;
    }

    // Builder setter for sdkModule
    public static AppContext setSdkModule(CloudScanHandler handler, AppContext sdkModule) {
        handler.sdkModule = sdkModule;
        return sdkModule;
    }

    // Builder getter for dispatcher
    public static ScanListener getDispatcher(CloudScanHandler handler) {
        return handler.dispatcher;
    }

    // Builder getter for cacheManager
    public static CacheManager getCacheManager(CloudScanHandler handler) {
        return handler.cacheManager;
    }

    // Builder getter for cloudScanConf
    public static EngineConfig getCloudScanConf(CloudScanHandler handler) {
        return handler.cloudScanConf;
    }

    // Builder getter for sdkModule
    public static AppContext getSdkModule(CloudScanHandler handler) {
        return handler.sdkModule;
    }

    // Builder getter for scanSettings
    public static ScanConfig getScanSettings(CloudScanHandler handler) {
        return handler.scanSettings;
    }

    // Builder setter for timeoutMs
    public static long setTimeoutMs(CloudScanHandler handler, long timeoutMs) {
        // Returns its argument, like the other static setters; the Builder ignores the return
        // value.
        handler.timeoutMs = timeoutMs;
        return timeoutMs;
    }

    // Builder getter for queryHandle
    public static CloudRequest getQueryHandle(CloudScanHandler handler) {
        return handler.queryHandle;
    }

    // Builder setter for scanSettings
    public static ScanConfig setScanSettings(CloudScanHandler handler, ScanConfig scanSettings) {
        handler.scanSettings = scanSettings;
        return scanSettings;
    }

    // Builder setter for dispatcher
    public static ScanListener setDispatcher(CloudScanHandler handler, ScanListener dispatcher) {
        handler.dispatcher = dispatcher;
        return dispatcher;
    }

    // Builder setter for queryHandle
    public static CloudRequest setQueryHandle(CloudScanHandler handler, CloudRequest queryHandle) {
        handler.queryHandle = queryHandle;
        return queryHandle;
    }

    /**
     * Each with-method writes straight into the handler created in the constructor, so build
     * returns that same instance.
     */
    public static final class Builder {
        public final CloudScanHandler task;

        public Builder() {
            this.task = new CloudScanHandler();
        }

        public final Builder withCacheManager(CacheManager cacheManager) {
            setCacheManager(task, cacheManager);
            return this;
        }

        public final Builder withCloudScanConf(EngineConfig cloudScanConf) {
            setCloudScanConf(task, cloudScanConf);
            // timeoutMs becomes half of the configured maximum time, e.g. 10000 gives 5000.
            setTimeoutMs(task, cloudScanConf.getMaxTime() / 2);
            return this;
        }

        public final Builder withSdkModule(AppContext sdkModule) {
            setSdkModule(task, sdkModule);
            return this;
        }

        public final Builder withDispatcher(ScanListener dispatcher) {
            setDispatcher(task, dispatcher);
            return this;
        }

        public final Builder withQueryHandle(CloudRequest queryHandle) {
            setQueryHandle(task, queryHandle);
            return this;
        }

        public final Builder withScanSettings(ScanConfig scanSettings) {
            setScanSettings(task, scanSettings);
            return this;
        }

        // Validates all required parts before handing out the handler
        public final CloudScanHandler build() {
            // Every dependency must be set, in any order; the first missing one throws
            // IllegalArgumentException.
            if (getDispatcher(task) == null) {
                throw new IllegalArgumentException("dispatcher handle not set!");
            }
            if (getCacheManager(task) == null) {
                throw new IllegalArgumentException("cache manager not set!");
            }
            if (getCloudScanConf(task) == null) {
                throw new IllegalArgumentException("cloud scan conf not set!");
            }
            if (getSdkModule(task) == null) {
                throw new IllegalArgumentException("sdk module not set!");
            }
            if (getScanSettings(task) == null) {
                throw new IllegalArgumentException("scan settings not set!");
            }
            if (getQueryHandle(task) == null) {
                throw new IllegalArgumentException("cloud scan query handle not set!");
            }
            // The placeholder task must exist before any message is handled, since handleMessage
            // reads currentTask without a null check.
            rotateTask(task);
            return task;
        }
    }
}
