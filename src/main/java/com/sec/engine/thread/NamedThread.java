/*
 * Thread whose constructor takes its current uncaught-exception handler, or the process default if
 * none is reported, and installs a ChainedExceptionHandler so the crash callback runs first.
 */
package com.sec.engine.thread;

import com.sec.engine.thread.crash.CrashHandler;

/**
 * Thread implementation carrying a crash handler for safe execution.
 */
public final class NamedThread extends Thread {

    public NamedThread(String name, Runnable runnable, CrashHandler crashHandler) {
        super(runnable, name);
        UncaughtExceptionHandler parent = getUncaughtExceptionHandler();
        if (parent == null) {
            parent = getDefaultUncaughtExceptionHandler();
        }
        setUncaughtExceptionHandler(new ChainedExceptionHandler(crashHandler, parent));
    }
}
