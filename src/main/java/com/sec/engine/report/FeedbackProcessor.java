/*
 * A background HandlerThread that receives feedback messages and turns each new one into a
 * LibVersionReport. onLooperPrepared creates the Handler and wakes any thread blocked in
 * awaitHandler, and enqueue waits for that Handler before posting. handleMessage skips content
 * already marked in the ENG_FB_INFO store, using a key built from category, code and a content
 * hash. Otherwise it submits the report, or queues it until FeedbackFlag is set. handlerLock
 * guards the handler field, stateLock guards ready, and readyMonitor carries the start-up wait.
 */
package com.sec.engine.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sec.engine.log.upload.LogSender;
import com.sec.engine.log.upload.PendingTaskQueue;
import com.sec.engine.util.Logger;
import com.sec.engine.util.hash.HashEncoder;

public final class FeedbackProcessor extends HandlerThread implements Handler.Callback {
    /**
     * Set true once a handler exists or the start-up wait ends, and set false by quit, which makes
     * later enqueue calls return false.
     */
    public boolean ready;
    public Handler handler;
    public final Object stateLock = new Object();
    public final Object handlerLock = new Object();
    public final Object readyMonitor = new Object();

    public static final class ProcessorMessage {
        public final int category;
        public final int code;
        public final String content;

        public ProcessorMessage(final int category, final int code, final String content) {
            this.category = category;
            this.code = code;
            this.content = content;
        }

        public static String getContent(final ProcessorMessage m) {
            return m.content;
        }

        public static int getCode(final ProcessorMessage m) {
            return m.code;
        }

        public static int getCategory(final ProcessorMessage m) {
            return m.category;
        }
    }

    public FeedbackProcessor(final String name) {
        super(name);
    }

    /**
     * Returns the handler at once if it is set. Otherwise it waits once on readyMonitor, up to
     * 2000 ms, for the notify from onLooperPrepared. If that notify came before the wait began,
     * the wait can last the full timeout.
     */
    private Handler awaitHandler() {
        synchronized (handlerLock) {
            if (handler != null) {
                return handler;
            }
        }
        try {
            synchronized (readyMonitor) {
                readyMonitor.wait(2000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (handlerLock) {
            if (handler == null) {
                Logger.logWarnMessage("EngineFeedBackProcessor", "looper prepared failed!");
            }
            // Marks ready whether or not the handler appeared, and returns whatever handler is set
            // now.
            synchronized (stateLock) {
                ready = true;
            }
            return handler;
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                ProcessorMessage processorMessage = new ProcessorMessage(msg.arg1, msg.arg2, (String) msg.obj);
                String hash = HashEncoder.hash(ProcessorMessage.getContent(processorMessage));
                // The key has the form category_code_hash, so category 1 with code 5 gives
                // "1_5_<hash of content>".
                StringBuilder key = new StringBuilder(String.valueOf(ProcessorMessage.getCategory(processorMessage)))
                        .append("_").append(ProcessorMessage.getCode(processorMessage))
                        .append("_").append(hash);
                // checkAndMark returning true means this key was already recorded, so only a first
                // occurrence builds a report.
                if (!DailyRecordStore.getStore("ENG_FB_INFO").checkAndMark(key.toString())) {
                    LibVersionReport report = new LibVersionReport(ProcessorMessage.getContent(processorMessage));
                    // Until FeedbackFlag is set, the report waits in PendingTaskQueue instead of
                    // being submitted.
                    if (FeedbackFlag.isInitialized()) {
                        LogSender.submit(report);
                    } else {
                        PendingTaskQueue.enqueue(report);
                    }
                }
                break;
            }
            default:
                break;
        }
        // Returns true for every message; messages with any other what value are ignored.
        return true;
    }

    @Override
    public final void onLooperPrepared() {
        synchronized (handlerLock) {
            // The Handler is bound to this thread's looper with this object as callback, so
            // handleMessage runs on this thread.
            if ((handler = new Handler(getLooper(), this)) != null) {
                synchronized (stateLock) {
                    ready = true;
                }
            }
        }
        // Wakes threads waiting in awaitHandler after the handler has been published.
        synchronized (readyMonitor) {
            readyMonitor.notifyAll();
        }
    }

    @Override
    public final boolean quit() {
        // Pending what-1 messages are removed before quitSafely, so feedback that is queued but
        // not yet handled is dropped.
        synchronized (stateLock) {
            ready = false;
            for (int what : new int[]{1}) {
                if (handler != null) {
                    handler.removeMessages(what);
                }
            }
            return super.quitSafely();
        }
    }

    /**
     * May block the caller for up to two seconds on first use. Returns false after quit or when
     * sendMessage fails.
     */
    public final boolean enqueue(Message msg) {
        awaitHandler();
        synchronized (stateLock) {
            return ready && handler.sendMessage(msg);
        }
    }
}
