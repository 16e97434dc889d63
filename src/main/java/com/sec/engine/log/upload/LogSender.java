/*
 * Static entry point to the log upload pipeline. init creates the LogCache once and start creates
 * the single LogSenderImpl once; later calls to either return at once. Until start has run,
 * deliver returns false and submit and flush do nothing. start then applies the region, submits a
 * FlushTask when the gate is disabled, and flushes the cache and PendingTaskQueue.
 */
package com.sec.engine.log.upload;

import android.content.Context;

import com.sec.engine.support.policy.LogGate;
import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.log.upload.report.FlushTask;

public final class LogSender {
    public static LogSenderImpl sender;

    public static LogCache cache;

    /**
     * Read only inside start, where it is passed to enqueuePath; changing it later does not reach
     * a running sender.
     */
    public static String region;

    public static synchronized void init(Context context) {
        synchronized (LogSender.class) {
            if (cache != null) {
                return;
            }
            cache = LogCache.create(context);
        }
    }

    /**
     * Writes the report on the calling thread, while submit queues it on the sender's executor.
     */
    public static boolean deliver(BaseReport report) {
        if (sender == null) {
            return false;
        }
        sender.deliverTask(report);
        return true;
    }

    public static synchronized void start(LogSenderConfig config) {
        synchronized (LogSender.class) {
            if (sender != null) {
                return;
            }
            LogFileStore store = new LogFileStore(config);
            sender = new LogSenderImpl(store, config);
            sender.enqueuePath(region);
            LogGate gate = config.getControlConfig();
            if (gate != null && !gate.isEnabled()) {
                submit(new FlushTask());
            }
            if (cache != null) {
                cache.flushLogs();
            }
            PendingTaskQueue.flush();
        }
    }

    public static void flush() {
        if (sender != null) {
            sender.flushAll();
        }
    }

    public static boolean isRunning() {
        return sender != null && sender.isEnabled();
    }

    public static void submit(BaseReport report) {
        if (sender == null) {
            return;
        }
        sender.dispatch(report);
    }

    public static void saveLog(int type, String content) {
        if (cache != null) {
            cache.saveLog(type, content);
        }
    }

    public static void shutdown() {
        if (sender == null) {
            return;
        }
        LogSenderImpl.reset();
    }

    public static void launch(LogSenderConfig config) {
        start(config);
    }

    /**
     * Also schedules feedback collection after starting, through LogSenderStarter.
     */
    public static synchronized void launchWithFeedback(LogSenderConfig config) {
        LogSenderStarter.start(config);
    }
}
