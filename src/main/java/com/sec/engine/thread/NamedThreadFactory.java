/*
 * ThreadFactory that builds NamedThread instances sharing one crash handler and one name, "pool-"
 * plus the suffix; no counter is appended, so every thread from a factory has the same name.
 */
package com.sec.engine.thread;

import com.sec.engine.thread.crash.CrashHandler;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String prefix;
    public final CrashHandler crashHandler;

    public NamedThreadFactory(String suffix, CrashHandler crashHandler) {
        if (suffix != null) {
            // A null suffix yields the bare name "pool-".
            prefix = "pool-" + suffix;
        } else {
            prefix = "pool-";
        }
        this.crashHandler = crashHandler;
    }

    /**
     * Creates a non-daemon, normal-priority thread named with the pool prefix.
     */
    @Override
    public final Thread newThread(Runnable r) {
        Thread t = new NamedThread(prefix, r, crashHandler);
        // A new thread inherits daemon status and priority from its creator, so both are reset:
        // pool threads are never daemon and always run at priority 5.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != 5) {
            t.setPriority(5);
        }
        return t;
    }
}
