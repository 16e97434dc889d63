package com.sec.engine.thread.crash;

import com.sec.engine.report.FeedbackReporter;

/**
 * Forwards crash diagnostics to the feedback reporter.
 */
public final class DeviceLogger {
    /**
     * Writes diagnostic {@code message} with the supplied {@code tag}.
     */
    public static void logToDevice(String tag, String message) {
        FeedbackReporter.reportFromThread(tag, message);
    }
}
