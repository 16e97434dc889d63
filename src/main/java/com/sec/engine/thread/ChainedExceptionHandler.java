/*
 * Runs the optional crash callback only when engine check 12 passes, then forwards the exception
 * to the wrapped handler. When no handler is wrapped, it only logs a warning.
 */
package com.sec.engine.thread;

import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.thread.crash.CrashHandler;
import com.sec.engine.util.Logger;

/**
 * Handles crashes through a user-defined callback before delegating to the parent handler.
 */
public final class ChainedExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final CrashHandler userHandler;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public ChainedExceptionHandler(CrashHandler callback, Thread.UncaughtExceptionHandler parent) {
        userHandler = callback;
        defaultHandler = parent;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        if (ScanEngine.getInstance().shouldRun(12)) {
            if (userHandler != null) {
                userHandler.onCrash(t, e);
            }
        }
        // The parent still runs after the callback, so the existing handling is preceded rather
        // than replaced.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            Logger.logWarnMessage("UEHI", "parent not set, chain broken");
        }
    }
}
