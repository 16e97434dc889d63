/*
 * Runs update checks and full updates on a shared two-thread pool, with at most one of each active
 * at a time. Each start method passes four gates in order: engine permission, busy flag, runtime
 * mode and network availability. It returns -3, -1, -2 or -4 for the first gate that fails, or 0
 * once the task is queued. A task clears its busy flag and task field in a finally block, which
 * lets the next request of that kind start.
 */
package com.sec.engine.update;

import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.thread.NamedThreadFactory;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.adapter.ContentAdapter;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateScheduler {

    public final ThreadPoolExecutor executor;
    public final UpdaterBase base;
    public final Updater worker;
    /**
     * Set when a check is claimed and cleared only by the finished task, so it stays true while
     * the job is queued or running.
     */
    public final AtomicBoolean checking;
    public final AtomicBoolean downloading;
    public CheckUpdateTask checkTask;
    public FullUpdateTask downloadTask;

    public UpdateScheduler(UpdaterBase base) {
        executor = ThreadUtils.newThreadPool(2, 2, 600000L,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(),
                new NamedThreadFactory("thread8_2", new ContentAdapter(base)),
                new ThreadPoolExecutor.DiscardPolicy());

        this.base = base;
        this.worker = new Updater(base);

        this.checking = new AtomicBoolean(false);
        this.downloading = new AtomicBoolean(false);
    }

    public int startCheck(UpdateHandler handler) {
        if (!ScanEngine.getInstance().shouldRun(7)) {
            return -3;
        }

        if (checking.get()) {
            return -1;
        }

        if (!base.isForced()) {
            return -2;
        }

        if (!base.isPathValid()) {
            return -4;
        }

        // The flag is claimed last with getAndSet, so when two callers both pass the earlier get,
        // only one queues a task. A pending task or a worker that is already checking returns -1
        // and leaves the flag untouched.
        int ret = -1;
        if (checkTask == null
                && !worker.isChecking()
                && !checking.getAndSet(true)) {
            checkTask = new CheckUpdateTask(handler);
            executor.execute(checkTask);
            ret = 0;
        }

        // Logs are flushed only after a task was actually queued.
        if (ret == 0) {
            base.flushLogs();
        }
        return ret;
    }

    public int startDownload(UpdateHandler handler) {
        if (!ScanEngine.getInstance().shouldRun(8)) {
            return -3;
        }

        if (downloading.get()) {
            return -1;
        }

        if (!base.isForced()) {
            return -2;
        }

        if (!base.isPathValid()) {
            return -4;
        }

        int ret = -1;
        // Claims the slot in the same order as startCheck, using downloadTask, the worker's
        // updating state and the downloading flag.
        if (downloadTask == null
                && !worker.isUpdating()
                && !downloading.getAndSet(true)) {
            downloadTask = new FullUpdateTask(handler);
            executor.execute(downloadTask);
            ret = 0;
        }

        if (ret == 0) {
            base.flushLogs();
        }
        return ret;
    }

    public int getStatus() {
        return worker.cancel();
    }

    public final class CheckUpdateTask implements Runnable {

        public final UpdateHandler callback;

        public CheckUpdateTask(UpdateHandler handler) {
            this.callback = handler;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("thread8_1");
            try {
                UpdateDispatcher.runCheck(worker, callback);
            } finally {
                checking.set(false);
                checkTask = null;
            }
        }
    }

    public final class FullUpdateTask implements Runnable {

        public final UpdateCallback listener;
        public UpdateSource source;

        public FullUpdateTask(UpdateHandler handler) {
            this.listener = new HandlerUpdateCallback(handler);
            this.source = null;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("thread8_2");
            try {
                UpdateDispatcher.runUpdate(worker, listener, source);
            } finally {
                downloading.set(false);
                downloadTask = null;
            }
        }
    }
}
