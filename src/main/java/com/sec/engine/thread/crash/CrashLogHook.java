package com.sec.engine.thread.crash;

import com.sec.engine.scan4.ScanEngine;

/**
 * Extension point for logging crash information to the host environment.
 */
public class CrashLogHook extends ThreadNameCrashReporter {
    public CrashLogHook(String tag) {
        super(tag);
    }

    public static boolean isEnabled() {
        return ScanEngine.getInstance().shouldRun(13);
    }

    @Override
    public void report(String message, Thread thread, Throwable throwable) {
        super.report(message, thread, throwable);
        if (isEnabled()) {
            DeviceLogger.logToDevice(getLogTag(), message);
        }
    }

    /**
     * Writes a log message tagged with the provided identifier.
     */
    public static void logMessage(String tag, String message) {
        DeviceLogger.logToDevice(tag, message);
    }

    public String getLogTag() {
        return null;
    }
}
