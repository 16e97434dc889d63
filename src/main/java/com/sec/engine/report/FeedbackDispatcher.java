/*
 * A process-wide singleton that turns feedback calls into Android messages and hands them to a
 * FeedbackProcessor thread. The lock guards the processor reference. If releaseProcessor has
 * cleared it, sendFeedback creates and starts a new processor, so sending after a release still
 * works.
 */
package com.sec.engine.report;

import android.os.Message;

/**
 * 反馈分派类，将反馈消息交给处理线程
 */
public final class FeedbackDispatcher {
    public final Object lock;
    public FeedbackProcessor processor;

    /**
     * A lazy holder, so the dispatcher and its thread are created on the first getInstance call.
     */
    public static final class DispatcherHolder {
        public static final FeedbackDispatcher instance = new FeedbackDispatcher();

        public static FeedbackDispatcher getInstance() {
            return instance;
        }
    }

    public static FeedbackDispatcher getInstance() {
        return DispatcherHolder.getInstance();
    }

    public FeedbackDispatcher() {
        lock = new Object();
        processor = new FeedbackProcessor("efbp");
        processor.start();
    }

    public final void sendFeedback(final int category, final int code, final String content) {
        synchronized (lock) {
            if (processor == null) {
                processor = new FeedbackProcessor("efbp");
                processor.start();
            }
            Message message = Message.obtain();
            // what 1 is the only message type FeedbackProcessor.handleMessage acts on. Category
            // and code travel in arg1 and arg2, and the content travels in obj.
            message.what = 1;
            message.arg1 = category;
            message.arg2 = code;
            message.obj = content;
            processor.enqueue(message);
        }
    }

    /**
     * Only drops the reference under the lock; the thread itself is not quit here.
     */
    public final void releaseProcessor() {
        synchronized (lock) {
            processor = null;
        }
    }
}
