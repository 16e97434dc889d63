/*
 * Batches saves of DailyRecordStore instances onto one background thread. Each request adds the
 * store to a shared set, cancels a save task that has not started yet and schedules a new one two
 * seconds out. A burst of changes therefore ends in a single pass that calls save on every store
 * in the set. After that pass, the task shuts the executor down unless a newer task is still
 * waiting, and the next request creates a fresh executor.
 */
package com.sec.engine.report;

import com.sec.engine.util.Logger;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.thread.NamedThreadFactory;
import com.sec.engine.thread.crash.CrashLogHook;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FeedbackSender {
    public static HashSet<DailyRecordStore> pendingStores;
    public static ScheduledFuture<?> pending;
    public static ScheduledExecutorService executor;

    public static void checkIdle() {
        shutdownIfIdle();
    }

    public static synchronized void scheduleSend(final DailyRecordStore store) {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("fbsr", new CrashLogHook(SdkGlobals.getDeviceId())));
        }
        // A positive delay means the earlier task has not run yet, so it is replaced;
        // cancel(false) lets a task that has already started finish.
        if (pending != null && pending.getDelay(TimeUnit.MILLISECONDS) > 0) {
            pending.cancel(false);
        }
        addPending(store);
        // The task copies the set when it is built, so a store added after this point waits for
        // the next task.
        pending = executor.schedule(new PostFeedbackTask(pendingStores), 2, TimeUnit.SECONDS);
    }

    public static synchronized void addPending(DailyRecordStore store) {
        if (pendingStores == null) {
            pendingStores = new HashSet<>();
        }
        if (pendingStores.contains(store)) {
            return;
        }
        pendingStores.add(store);
    }

    public static synchronized void requestSend(DailyRecordStore store) {
        scheduleSend(store);
    }

    public static synchronized void shutdownIfIdle() {
        // A negative delay means the current task is already due or running, so shutdown lets it
        // finish while refusing new work; pending is cleared in either case.
        if (executor != null && (pending == null || pending.getDelay(TimeUnit.MILLISECONDS) < 0)) {
            executor.shutdown();
            executor = null;
        }
        pending = null;
    }

    public static final class PostFeedbackTask implements Runnable {
        public final List<DailyRecordStore> stores;
        public final FeedbackProcessor processor;

        public PostFeedbackTask(final HashSet<DailyRecordStore> store) {
            stores = new ArrayList<>(store);
            processor = null;
        }

        @Override
        public final void run() {
            Logger.logDebug("PFBR", "PostFeedBackRunnable start");
            if (stores != null) {
                for (DailyRecordStore store : stores) {
                    store.save();
                }
            }
            if (processor != null) {
                processor.quit();
                FeedbackDispatcher.DispatcherHolder.getInstance().releaseProcessor();
            }
            // Runs on the executor's own thread once every store in the copy has been saved.
            checkIdle();
        }
    }
}
