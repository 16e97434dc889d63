/*
 * Writes and uploads logs for one configuration. Reports passed to dispatch go to a single-thread
 * executor with an unbounded queue, so they are written to the LogFileStore one at a time in
 * arrival order; deliverTask writes on the caller's thread instead. Both paths write only when
 * ScanEngine.shouldRun(9) and gate.isAllowed(1) are both true. Every instance joins a shared
 * static set, and flushAll asks each instance's uploader to upload, passing this instance as the
 * callback whose onResult dispatches results.
 */
package com.sec.engine.log.upload;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkCallback;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.core.SdkModule;
import com.sec.engine.config.ChainedConfig;
import com.sec.engine.support.policy.LogGate;
import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.log.upload.tag.LogTagRegistry;
import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.thread.NamedThreadFactory;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.thread.crash.CrashLogHook;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LogSenderImpl implements ConfigCallback {
    /**
     * Guarded by the class lock; flushAll copies the set under that lock, so uploads run without
     * holding it.
     */
    public static final Set<LogSenderImpl> instances = new HashSet<>();
    public final LogUploader uploader;
    public final LogFileStore store;
    public final LogGate gate;
    public Executor executor;

    public LogSenderImpl(LogFileStore storage, LogSenderConfig config) {
        this.uploader = new LogUploader(storage, config);
        this.store = storage;
        // One thread, 600000 ms idle timeout; DiscardPolicy silently drops any task the executor
        // rejects, which with an unbounded queue happens only once it is shut down.
        this.executor = ThreadUtils.newThreadPool(1, 1, 600000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), new NamedThreadFactory("thread9_1", new CrashLogHook(SdkGlobals.getDeviceId())), new ThreadPoolExecutor.DiscardPolicy());
        if (config.getProcessTag() != null) {
            LogTagRegistry.getInstance().register(config.getProcessTag());
        }
        this.gate = config.getControlConfig();
        AppContext ac = config.getContext();
        if (ac != null) {
            SdkModule module = (SdkModule) ac.getAppContext();
            // The gate takes its configuration later, when the module calls back through
            // CompletionListener, not at this point.
            module.onSetup(new CompletionListener(module.getConfig()));
        }
        synchronized (LogSenderImpl.class) {
            instances.add(this);
        }
    }

    public static void reset() {
    }

    @Override
    public final void onResult(BaseReport report) {
        dispatch(report);
    }

    public final void enqueuePath(String path) {
        this.gate.applyRegion(path);
    }

    public final boolean isEnabled() {
        return this.gate.isAllowed(1);
    }

    public final void flushAll() {
        if (ScanEngine.getInstance().shouldRun(10) && this.gate.isAllowed(2)) {
            ArrayList<LogSenderImpl> copy;
            synchronized (LogSenderImpl.class) {
                copy = new ArrayList<>(instances);
            }
            for (LogSenderImpl sender : copy) {
                // Every uploader gets this instance as its callback, not the instance that owns
                // it.
                sender.uploader.upload(this);
            }
            return;
        }
        // With uploads disallowed, a null report is dispatched, and SendTask skips writing it.
        onResult(null);
    }

    public final void dispatch(BaseReport report) {
        this.executor.execute(new SendTask(report));
    }

    public final void deliverTask(BaseReport task) {
        if (task != null) {
            writeLog(task.getContent());
        }
    }

    private void writeLog(String content) {
        if (ScanEngine.getInstance().shouldRun(9) && isEnabled()) {
            this.store.appendLog(content);
        }
    }

    public final class SendTask implements Runnable {
        public final BaseReport report;

        public SendTask(BaseReport task) {
            this.report = task;
        }

        @Override
        public final void run() {
            Thread.currentThread().setName("thread9_1");
            if (this.report != null) {
                LogSenderImpl.this.writeLog(this.report.getContent());
            }
        }
    }

    public final class CompletionListener implements SdkCallback {
        public final ChainedConfig config;

        public CompletionListener(ChainedConfig config) {
            this.config = config;
        }

        @Override
        public final void invoke() {
            LogSenderImpl.this.gate.applyConfig(this.config);
        }
    }
}
