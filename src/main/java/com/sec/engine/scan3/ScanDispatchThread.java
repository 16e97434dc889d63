/*
 * Runs on a dedicated message thread and walks queued AppSession entries one at a time, matching
 * each against results that other threads add by resolved path. For each entry it tells the
 * callback handler, then arms two delayed checks: a first check that polls for the result, and a
 * final one that forces completion. Each completed entry gets a state code, reports and a callback
 * message, and the handled count goes up. Once the count equals the total announced by
 * HANDLE_SCAN_SUMMARY, results are cached, the listener's onScanEnd runs and the thread quits.
 * Instances are built through ScanDispatchBuilder, and handler2 and dispatcher are only read under
 * their read-write locks.
 */
package com.sec.engine.scan3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import com.sec.engine.core.SdkGlobals;
import com.sec.engine.thread.MessageHandlerThread;
import com.sec.engine.scan2.ScanController;
import com.sec.engine.scan2.ScanHandler;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.config3.EngineConfig;
import com.sec.engine.scan.flags.ModeFlags;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.scan.report.PairReport;
import com.sec.engine.e.a.skip.SigVersionProvider;
import com.sec.engine.log.upload.LogSender;
import com.sec.engine.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ScanDispatchThread extends MessageHandlerThread {
    public ScanDispatchThread() {
        // The thread name and the SigVersionProvider built from the device id are handed straight
        // to MessageHandlerThread.
        super("thread7", new SigVersionProvider(SdkGlobals.getDeviceId()));
    }

    /**
     * The codes 1 to 6 serve two separate queues: this thread's own messages and messages sent to
     * handler2. HANDLE_CACHE_RESULT shares the value 5 with DIR_INFO_SCAN_TIMEOUT but is only ever
     * sent to handler2, and handler2 also receives the literal code 4 for a completed entry.
     */
    private static final int HANDLE_SCAN_RESULT = 3;
    private static final int HANDLE_CACHE_RESULT = 5;
    /**
     * The two timeout codes are posted with fileScanFlags and dirScanFlags as their delays in
     * milliseconds, so the first check fires after the shorter delay and the forced completion
     * after the longer one.
     */
    private static final int FILE_INFO_SCAN_TIMEOUT = 4;
    private static final int DIR_INFO_SCAN_TIMEOUT = 5;
    private static final int HANDLE_SCAN_SUMMARY = 6;
    /**
     * Retry interval in milliseconds, used for polling an empty queue and for rechecking a missing
     * result.
     */
    private static final int SCHEDULE_DELAY = 20;
    private static final int DISPATCH_START = 1;
    private static final int HANDLE_NEXT_META = 2;

    /**
     * Entries to process, polled one per HANDLE_NEXT_META; unbounded, so enqueue never blocks.
     */
    private final BlockingQueue<AppSession> pendingMetas = new LinkedBlockingQueue<>();
    /**
     * Results keyed by the resolved APK path and written by addResult; metaLock guards every
     * access except the snapshot taken in awaitHandler. A second result for the same path replaces
     * the first.
     */
    private final Map<String, AppSession> metaByKey = new ArrayMap<>();
    private final ReentrantLock metaLock = new ReentrantLock();
    private int dirScanFlags;
    private int fileScanFlags;
    private long startTime;
    private ScanController cacheManager;
    private ModeFlags scanConfig;
    private CacheManager scanUtils;
    private ScanListener dispatcher;
    private Context context;
    private Handler handler2;
    /**
     * Stays -1 until HANDLE_SCAN_SUMMARY arrives; handledCount starts at 0 and only grows, so
     * awaitHandler cannot finish before the total is known.
     */
    private int totalFound = -1;
    private int handledCount = 0;
    /**
     * Set before messages are cleared and the handlers detached, so a message already being
     * handled sees it and drops out early.
     */
    private volatile boolean quitting = false;

    /**
     * Senders take the read lock around each use of handler2, and detachHandlers takes the write
     * lock, so handler2 is never cleared halfway through a send.
     */
    private final ReentrantReadWriteLock handlerLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock dispatcherLock = new ReentrantReadWriteLock();

    @Override
    public final boolean quit() {
        quitting = true;
        clearMessages();
        detachHandlers();
        return super.quit();
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (quitting) {
            return true;
        }
        switch (message.what) {
            // Tells the callback that the batch has started, then asks for the first entry right
            // away.
            case DISPATCH_START:
                Logger.logDebug("ScanOutput", "batch scan start");
                ReentrantReadWriteLock.ReadLock hRead = handlerLock.readLock();
                hRead.lock();
                try {
                    if (quitting || handler2 == null) {
                        // either quitting or no callback; just acknowledge state
                    } else {
                        handler2.sendEmptyMessage(DISPATCH_START);
                    }
                } finally {
                    hRead.unlock();
                }
                scheduleNext();
                return true;

            case HANDLE_NEXT_META: {
                // The entry's path is logged as "null" when the queue is empty.
                AppSession meta = pendingMetas.poll();
                Logger.logDebugf(
                        "ScanOutput",
                        "handle the next meta:%s",
                        new Object[]{meta == null ? "null" : meta.getApkInfo().getResolvedPath()}
                );
                if (meta == null) {
                    // An empty queue either finishes the scan, when every announced entry has been
                    // handled, or polls again after 20 ms.
                    if (!awaitHandler()) {
                        if (!quitting) {
                            scheduleScan(SCHEDULE_DELAY);
                        }
                    }
                    return true;
                }
                // post results to handler if attached
                ReentrantReadWriteLock.ReadLock hRead2 = handlerLock.readLock();
                hRead2.lock();
                try {
                    if (quitting || handler2 == null) {
                        // nothing
                    } else {
                        Message answer = handler2.obtainMessage(HANDLE_SCAN_RESULT, meta);
                        handler2.sendMessage(answer);
                    }
                } finally {
                    hRead2.unlock();
                }
                if (quitting) {
                    Logger.logDebug("ScanOutput", "Scan stopped");
                } else {
                    // schedule potential file/dir timeouts
                    postDelayed(FILE_INFO_SCAN_TIMEOUT, meta, fileScanFlags);
                    postDelayed(DIR_INFO_SCAN_TIMEOUT, meta, dirScanFlags);
                }
                return true;
            }

            case HANDLE_SCAN_RESULT:
            // The first check and the 20 ms retries share this path. A missing result posts
            // another retry. A found result is completed, the forced-completion timeout and any
            // other retries are cancelled, and the next entry is requested.
            case FILE_INFO_SCAN_TIMEOUT: {
                Object o = message.obj;
                if (!(o instanceof AppSession)) {
                    return false;
                }
                AppSession meta = (AppSession) o;
                if (!quitting) {
                    AppSession found = findMeta(meta);
                    if (found == null) {
                        postDelayed(HANDLE_SCAN_RESULT, meta, SCHEDULE_DELAY);
                    } else {
                        completeMeta(found);
                        removeMessages(new int[]{DIR_INFO_SCAN_TIMEOUT, HANDLE_SCAN_RESULT});
                        scheduleNext();
                        handledCount++;
                    }
                }
                return true;
            }

            case DIR_INFO_SCAN_TIMEOUT: {
                Object o = message.obj;
                if (!(o instanceof AppSession)) {
                    return false;
                }
                AppSession meta = (AppSession) o;
                AppSession found = findMeta(meta);
                if (found == null) {
                    // When no result has arrived, an entry whose scan type has bit 4 set and that
                    // the listener says to skip is looked up once more. Otherwise it is marked
                    // flagged and its primary task is started with the scan type, so completeMeta
                    // later gives a state-1 task code 8 instead of 7.
                    if ((meta.getTaskState().getScanType() & 4) != 0 && dispatcher.shouldSkip(meta)) {
                        meta.getApkInfo().getResolvedPath();
                        meta = findMeta(meta);
                    } else {
                        meta.getTaskState().setFlagged(true);
                        meta.startPrimaryTask(meta.getTaskState().getScanType(), 1);
                    }
                } else {
                    meta = found;
                }
                // The entry counts as handled whether or not a result was found, so one stuck
                // entry cannot hold up the whole batch.
                completeMeta(meta);
                if (!quitting) {
                    removeMessages(new int[]{FILE_INFO_SCAN_TIMEOUT, HANDLE_SCAN_RESULT});
                    scheduleNext();
                    handledCount++;
                }
                return true;
            }

            case HANDLE_SCAN_SUMMARY: {
                // arg1 carries the number of entries the input search found; it is forwarded to
                // the callback as code 2.
                int total = message.arg1;
                Logger.logDebugf("ScanOutput", "scan input find finish, total:%d", total);
                // forward to attached handler asynchronously
                ReentrantReadWriteLock.ReadLock hRead3 = handlerLock.readLock();
                hRead3.lock();
                try {
                    if (quitting || handler2 == null) {
                        // nothing
                    } else {
                        Message answer = handler2.obtainMessage(HANDLE_NEXT_META, total, 0);
                        handler2.sendMessage(answer);
                    }
                } finally {
                    hRead3.unlock();
                }
                totalFound = total;
                // Handles the case where every entry finished before the total was known.
                awaitHandler();
                return true;
            }

            default:
                return false;
        }
    }

    private void scheduleNext() {
        if (quitting) {
            return;
        }
        scheduleScan(0);
    }

    public final boolean enqueue(AppSession meta) {
        return pendingMetas.add(meta);
    }

    private void scheduleScan(long delayMs) {
        if (quitting) {
            return;
        }
        sendWhat(HANDLE_NEXT_META, delayMs);
    }

    /**
     * Fills in the task's name from the controller's path for its token, then maps the task state
     * to a code: 1 gives 8 if flagged, else 7; 2 to 5 and 10 give 0; anything else gives 3. It
     * then runs the event dispatch, log and pair reports, and sends code 4 with the entry to the
     * callback.
     */
    private void completeMeta(AppSession meta) {
        if (cacheManager != null) {
            String path = cacheManager.resolvePath(meta.getTask().getToken());
            meta.getTask().setName(path);
        }
        if (meta != null && meta.getTask() != null) {
            int type = meta.getTask().getState();
            switch (type) {
                case 1:
                    if (meta.getTaskState().isFlagged()) {
                        meta.getTaskState().setCode(8);
                    } else {
                        meta.getTaskState().setCode(7);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 10:
                    meta.getTaskState().setCode(0);
                    break;
                default:
                    meta.getTaskState().setCode(3);
                    break;
            }
        }
        meta.dispatchEvents(scanConfig, startTime);
        if (meta != null && meta.hasSpecialFlags()) {
            LogSender.submit(meta.createLoader());
        }
        PairReport.sendPairIfCloud(meta);
        // dispatch to attached handler
        ReentrantReadWriteLock.ReadLock hRead = handlerLock.readLock();
        hRead.lock();
        try {
            if (quitting || handler2 == null) {
                // nothing
            } else {
                Message answer = handler2.obtainMessage(4, meta);
                handler2.sendMessage(answer);
            }
        } finally {
            hRead.unlock();
        }
    }

    /**
     * The lookup key is the resolved path of the queued entry, not object identity, so a result
     * added from another thread matches the session it belongs to.
     */
    private AppSession findMeta(AppSession meta) {
        metaLock.lock();
        try {
            String key = meta.getApkInfo().getResolvedPath();
            return metaByKey.get(key);
        } finally {
            metaLock.unlock();
        }
    }

    /**
     * Called by the producers of scan results; the key must equal the queued entry's resolved path
     * for findMeta to match it.
     */
    public final void addResult(AppSession meta) {
        metaLock.lock();
        try {
            metaByKey.put(meta.getApkInfo().getResolvedPath(), meta);
        } finally {
            metaLock.unlock();
        }
    }

    /**
     * Skips posting while quitting, so no timeouts are armed after shutdown begins.
     */
    private void postDelayed(int what, Object obj, long delayMs) {
        if (quitting) {
            return;
        }
        sendObject(what, obj, delayMs);
    }

    /**
     * Removes every code this thread posts to itself; messages already sent to handler2 are not
     * affected.
     */
    private void clearMessages() {
        removeMessages(new int[]{
                DISPATCH_START,
                HANDLE_SCAN_SUMMARY,
                HANDLE_NEXT_META,
                FILE_INFO_SCAN_TIMEOUT,
                DIR_INFO_SCAN_TIMEOUT,
                HANDLE_SCAN_RESULT
        });
    }

    /**
     * Returns true only when handledCount equals totalFound. Then, unless quitting, the caller
     * stops rescheduling. The snapshot is cached, and it goes to the callback as code 5 only when
     * the controller is ready; otherwise code 5 is sent empty. Example: with a total of 3, the
     * third completion followed by an empty poll ends the scan.
     */
    private boolean awaitHandler() {
        // If we haven't reached the expected total, keep waiting
        if (handledCount != totalFound) {
            return false;
        }
        ReentrantReadWriteLock.ReadLock hRead = handlerLock.readLock();
        try {
            hRead.lock();
            // once all handled, cache results and report them
            if (!quitting && handler2 != null) {
                // build snapshot of current metas for caching
                List<AppSession> list = new ArrayList<>(metaByKey.values());
                ScanCache.cacheResults(list);
                if (cacheManager == null || !cacheManager.isReady()) {
                    handler2.sendEmptyMessage(HANDLE_CACHE_RESULT);
                } else {
                    Message answer = handler2.obtainMessage(HANDLE_CACHE_RESULT, list);
                    handler2.sendMessage(answer);
                }
            }
        } finally {
            hRead.unlock();
        }
        // notify completion and quit
        if (!quitting) {
            ReentrantReadWriteLock.ReadLock dRead = dispatcherLock.readLock();
            dRead.lock();
            try {
                if (dispatcher != null) {
                    dispatcher.onScanEnd();
                }
            } finally {
                dRead.unlock();
            }
            // quit sets quitting and detaches the listener, so everything after this call only
            // returns.
            quit();
        }
        return true;
    }

    /**
     * Stops at once without waiting for pending entries. Whatever results exist are cached, and
     * the caller's summary value goes to the callback as code 6. Returns 0 when the underlying
     * thread quit succeeds, otherwise -1.
     */
    public final int stopScan(int summary) {
        quitting = true;
        clearMessages();
        ReentrantReadWriteLock.ReadLock hRead = handlerLock.readLock();
        try {
            hRead.lock();
            List<AppSession> snapshot;
            metaLock.lock();
            try {
                // Copied under metaLock because producers may still be calling addResult.
                snapshot = new ArrayList<AppSession>(metaByKey.values());
            } finally {
                metaLock.unlock();
            }
            ScanCache.cacheResults(snapshot);
            if (handler2 != null) {
                Message answer = handler2.obtainMessage(HANDLE_SCAN_SUMMARY, summary, 0);
                handler2.sendMessage(answer);
            }
        } finally {
            hRead.unlock();
        }
        detachHandlers();
        return super.quit() ? 0 : -1;
    }

    /**
     * Each write lock waits for any sender holding a read lock to finish, so once this returns no
     * new callback message can be sent.
     */
    private void detachHandlers() {
        ReentrantReadWriteLock.WriteLock hWrite = handlerLock.writeLock();
        hWrite.lock();
        handler2 = null;
        hWrite.unlock();

        ReentrantReadWriteLock.WriteLock dWrite = dispatcherLock.writeLock();
        dWrite.lock();
        dispatcher = null;
        dWrite.unlock();
    }

    /**
     * These static accessors exist for the builder; each setter returns the value it stored.
     */
    public static int setFileScanFlags(ScanDispatchThread self, int v) {
        self.fileScanFlags = v;
        return v;
    }

    public static int setDirScanFlags(ScanDispatchThread self, int v) {
        self.dirScanFlags = v;
        return v;
    }

    public static long setStartTime(ScanDispatchThread self, long v) {
        self.startTime = v;
        return v;
    }

    public static ScanController setCacheManager(ScanDispatchThread self, ScanController v) {
        self.cacheManager = v;
        return v;
    }

    public static ModeFlags setScanConfig(ScanDispatchThread self, ModeFlags v) {
        self.scanConfig = v;
        return v;
    }

    public static CacheManager setScanUtils(ScanDispatchThread self, CacheManager v) {
        self.scanUtils = v;
        return v;
    }

    public static ScanListener setDispatcher(ScanDispatchThread self, ScanListener v) {
        self.dispatcher = v;
        return v;
    }

    public static Context setContext(ScanDispatchThread self, Context v) {
        self.context = v;
        return v;
    }

    public static Handler setHandler(ScanDispatchThread self, Handler v) {
        self.handler2 = v;
        return v;
    }

    public static ScanController getCacheManager(ScanDispatchThread self) {
        return self.cacheManager;
    }

    public static ScanListener getDispatcher(ScanDispatchThread self) {
        return self.dispatcher;
    }

    public static Context getContext(ScanDispatchThread self) {
        return self.context;
    }

    public static Handler getHandler(ScanDispatchThread self) {
        return self.handler2;
    }

    public static CacheManager getScanUtils(ScanDispatchThread self) {
        return self.scanUtils;
    }

    public static final class ScanDispatchBuilder {
        /**
         * A single thread instance is filled in by the setters and returned as it is by build.
         */
        private final ScanDispatchThread scanThread = new ScanDispatchThread();

        public final ScanDispatchBuilder setSource(ScanManager manage) {
            ScanDispatchThread.setContext(scanThread, manage.getContext());
            // The ScanManager serves both as the context source and as the ScanController used for
            // path resolution and the readiness check.
            ScanDispatchThread.setCacheManager(scanThread, manage);
            return this;
        }

        public final ScanDispatchBuilder setSettings(EngineConfig settings) {
            // Minimum and maximum times become the delays of the first check and the forced
            // completion. The mode flags and the md5 size are passed on to dispatchEvents in
            // completeMeta.
            ScanDispatchThread.setFileScanFlags(scanThread, settings.getMinTime());
            ScanDispatchThread.setDirScanFlags(scanThread, settings.getMaxTime());
            ScanDispatchThread.setScanConfig(scanThread, settings.getExtraOutput());
            ScanDispatchThread.setStartTime(scanThread, settings.getMd5MaxSize());
            return this;
        }

        public final ScanDispatchBuilder setScanUtils(CacheManager manager) {
            ScanDispatchThread.setScanUtils(scanThread, manager);
            return this;
        }

        public final ScanDispatchBuilder setDispatcher(ScanListener dispatcher) {
            ScanDispatchThread.setDispatcher(scanThread, dispatcher);
            return this;
        }

        public final ScanDispatchBuilder setHandlerSource(ScanHandler handl) {
            // onCancel runs before the handler is taken. When none is supplied, a main-looper
            // handler is created with the ScanHandler as its callback, so callback messages arrive
            // on the main thread.
            handl.onCancel();
            // prefer existing handler if provided; otherwise create a main-looper one
            Handler provided = handl.getHandler();
            if (provided == null) {
                ScanDispatchThread.setHandler(scanThread, new Handler(Looper.getMainLooper(), handl));
            } else {
                ScanDispatchThread.setHandler(scanThread, provided);
            }
            return this;
        }

        /**
         * Requires setHandlerSource, setSource, setDispatcher and setScanUtils to have been
         * called. setSettings is not checked, so if it is skipped both delays stay 0 and both
         * checks fire right away.
         */
        public final ScanDispatchThread build() {
            if (ScanDispatchThread.getHandler(scanThread) == null) {
                throw new IllegalArgumentException("scan callback handler not set!");
            }
            if (ScanDispatchThread.getContext(scanThread) == null) {
                throw new IllegalArgumentException("context not set!");
            }
            if (ScanDispatchThread.getCacheManager(scanThread) == null) {
                throw new IllegalArgumentException("scanner utils not set!");
            }
            if (ScanDispatchThread.getDispatcher(scanThread) == null) {
                throw new IllegalArgumentException("dispatcher handle not set!");
            }
            if (ScanDispatchThread.getScanUtils(scanThread) == null) {
                throw new IllegalArgumentException("cache manager not set!");
            }
            return scanThread;
        }
    }
}
