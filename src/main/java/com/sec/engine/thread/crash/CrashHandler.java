/*
 * Crash callback that ChainedExceptionHandler may invoke before delegating to the parent.
 */
package com.sec.engine.thread.crash;

public interface CrashHandler {
    void onCrash(Thread t, Throwable e);
}
