/*
 * Wraps the native av engine from AVLA behind a reference count: init sets the engine up only for
 * the first holder, and release tears it down only when the last holder leaves. Meanwhile, scan
 * runs native scans under a shared read lock. Scan limits and engine params are read from config
 * once in the constructor and pushed to the engine after each first successful init. A single
 * update scheduler is built lazily and given the current listener, and scheduleRelease can defer
 * the final release by ten seconds on a daemon thread.
 */
package com.sec.engine.manager;

import com.sec.engine.core.ModuleDelegate;
import com.sec.engine.core.SdkListener;
import com.sec.engine.core.SdkModule;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.manager.init.DefaultEngineState;
import com.sec.engine.manager.init.EngineState;
import com.sec.engine.manager.update.AvUpdateTask;
import com.sec.engine.manager.update.UpdateListenerRegistry;
import com.sec.engine.security.AVLA;
import com.sec.engine.security.EngineParams;
import com.sec.engine.security.ScanLimits;
import com.sec.engine.security.ScanOptions;
import com.sec.engine.update.UpdateScheduler;
import com.sec.engine.update.UpdaterBase;
import com.sec.engine.log.upload.LogSender;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AvEngine extends ModuleDelegate {

    public final ScanLimits scanOptions;
    public final EngineParams fileSettings;

    public EngineState engineState;
    /**
     * Number of init calls not yet matched by release. It rises even when native init fails, so
     * every init needs a release for the count to return to zero.
     */
    public final AtomicInteger refCount = new AtomicInteger(0);

    public UpdateScheduler updater;
    /**
     * Guards creation of updater and the read of listener when it is registered with a dispatcher.
     */
    public final Object updaterLock = new Object();
    /**
     * Created on demand by scheduleRelease, and shut down and cleared by the release that drops
     * the count to zero, both under executorLock.
     */
    public ScheduledExecutorService releaseExecutor;
    public final Object executorLock = new Object();
    public SdkListener listener;
    /**
     * Its read side is taken by scan.
     */
    public final ReentrantReadWriteLock engineLock = new ReentrantReadWriteLock();

    public AvEngine(SdkModule context) {
        super(context);

        EngineConfigLoader loader = new EngineConfigLoader(getConfig());
        this.scanOptions = loader.buildScanLimits();
        this.fileSettings = loader.loadFileSettings();

        this.engineState = new DefaultEngineState();
    }

    public final void setListener(SdkListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first call builds the scheduler; later calls return it and ignore updateExecutor.
     * With no executor, an AvUpdateTask bound to this engine is used. The listener is attached at
     * creation, so a listener set afterwards is not given to the scheduler's executor.
     */
    public final UpdateScheduler getUpdater(UpdaterBase updateExecutor) {
        synchronized (this.updaterLock) {
            if (this.updater == null) {
                if (updateExecutor == null) {
                    AvUpdateTask task = new AvUpdateTask(this);
                    task.setCallback(this.listener);
                    this.updater = new UpdateScheduler(task);
                } else {
                    updateExecutor.setCallback(this.listener);
                    this.updater = new UpdateScheduler(updateExecutor);
                }
            }
        }

        return this.updater;
    }

    public final void registerUpdateListener(UpdateListenerRegistry dispatcher) {
        synchronized (this.updaterLock) {
            dispatcher.addListener(this.listener);
        }
    }

    public void onEngineReady() {
    }

    @Override
    public final String getModuleName() {
        return "av";
    }

    public final String[] scan(String path, ScanOptions opts) {
        // The read lock lets scans run alongside each other; it is held across the native call and
        // released in finally.
        ReentrantReadWriteLock.ReadLock lock = this.engineLock.readLock();
        lock.lock();

        // Bit 2 of the log mask is made to follow whether LogSender is running, e.g. mask 3 with
        // the sender stopped becomes 1, and mask 1 with it running becomes 3.
        int logMask = opts.syncLogMask(false);
        if (LogSender.isRunning()) {
            opts.setLogMask(logMask | 2);
        } else if ((logMask & 2) != 0) {
            logMask -= 2;
            opts.setLogMask(logMask);
        }

        try {
            return AVLA.getInstance().scanEx(path, opts.toArray(), opts.getTimeout());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Synchronized with release so the count check and native setup act as one step. Only the
     * caller that lifts the count from 0 to 1 touches the native engine, and only its result can
     * change the prefs below.
     */
    public final synchronized int init() {
        // 666 is returned when the engine was already initialized by another reference
        int initValue = 666;
        System.currentTimeMillis();
        if (this.refCount.incrementAndGet() == 1) {
            int pcitValue = AVLA.getInstance().pcit(getBaseDir() + "/avl");
            if (pcitValue >= 0) {
                AVLA.getInstance().suf(SdkSettings.getFlags());
                onEngineReady();
            }

            // initEngine runs even when pcit fails; only the flags and the onEngineReady hook
            // depend on a non-negative pcit result.
            initValue = AVLA.getInstance().initEngine();
            // Limits and params are pushed only after a successful init, so each re-init after a
            // full release applies them again.
            if (initValue >= 0) {
                AVLA.getInstance().applyScanLimits(scanOptions);
                AVLA.getInstance().applyAiParams(fileSettings);
            }
        }
        System.currentTimeMillis();
        this.refCount.get();

        if (initValue == -1) {
            this.getPrefs().putBoolean("SECA_LAST_INIT_STATE", false);
        }

        // A result of 2 sets need_update_total, which DefaultUpdateStrategy clears after a
        // successful total update.
        if (initValue == 2) {
            this.getPrefs().putBoolean("need_update_total", true);
        }

        return initValue;
    }

    public final synchronized int release() {
        // 666 is returned when other references still hold the engine
        int ret = 666;

        System.currentTimeMillis();
        // Native teardown and executor shutdown happen only for the caller that brings the count
        // to zero.
        if (refCount.decrementAndGet() == 0) {
            ret = AVLA.getInstance().releaseEngine();
            AVLA.getInstance().pcr();

            synchronized (this.executorLock) {
                if (this.releaseExecutor != null) {
                    this.releaseExecutor.shutdown();
                    this.releaseExecutor = null;
                }
            }
        }

        System.currentTimeMillis();
        this.refCount.get();
        return ret;
    }

    /**
     * With one holder, an init inside the ten-second window lifts the count to 2, so the delayed
     * release only drops it back to 1 and the engine stays loaded. With count 3, release runs now
     * and leaves 2.
     */
    public final void scheduleRelease() {
        // If only one reference remains, schedule delayed release (10s)
        if (this.refCount.get() <= 1) {
            synchronized (this.executorLock) {
                if (this.releaseExecutor == null) {
                    this.releaseExecutor = new ScheduledThreadPoolExecutor(
                            1,
                            new ReleaseThreadFactory()
                    );
                }

                this.releaseExecutor.schedule(
                        new ReleaseTask(),
                        10000L, TimeUnit.MILLISECONDS
                );
            }

            return;
        }

        // Otherwise release immediately and synchronously
        this.release();
    }

    /**
     * Threads are daemons, so a pending delayed release does not keep the process alive.
     */
    public static final class ReleaseThreadFactory implements ThreadFactory {
        public ReleaseThreadFactory() {
        }

        @Override
        public final Thread newThread(Runnable r) {
            Thread t = new Thread(r, "releaseEngine-thread");
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    /**
     * Inner class so run can call the enclosing engine's release, going through its synchronized
     * reference counting.
     */
    public final class ReleaseTask implements Runnable {
        public ReleaseTask() {
        }

        @Override
        public final void run() {
            release();
        }
    }
}
