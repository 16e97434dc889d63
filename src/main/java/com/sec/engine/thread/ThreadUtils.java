/*
 * Starts tasks on NamedThread instances with a crash handler, either without waiting or by
 * blocking until a one-count latch handed to LatchedRunnable with the task is released. It also
 * builds thread pools from a NamedThreadFactory and rewrites hyphenated names.
 */
package com.sec.engine.thread;

import com.sec.engine.thread.crash.CrashHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadUtils {
    /**
     * Starts a named thread with crash handling without blocking the caller.
     */
    public static void start2(String name, Runnable task, CrashHandler handler) {
        new NamedThread(name, task, handler).start();
    }

    /**
     * Starts a named thread with crash handling and blocks until it completes.
     */
    public static void startAndWait(String name, Runnable task, CrashHandler handler) {
        // The count of one means a single countDown releases the waiting caller.
        CountDownLatch latch = new CountDownLatch(1);
        new NamedThread(name, new LatchedRunnable(task, latch), handler).start();
        try {
            // An interrupt ends the wait early, so the method can return before the task finishes.
            latch.await();
        } catch (InterruptedException ignored) {
        }
    }

    public static ThreadPoolExecutor newThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                                   TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                                   NamedThreadFactory factory, RejectedExecutionHandler handler) {
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, factory, handler);
    }

    /**
     * Replaces the suffix after the first hyphen with the supplied value.
     */
    public static String replaceSuffix(String name, String suffix) {
        int separatorIndex = name.indexOf("-");
        // Only text before the first hyphen is kept: "scan-worker-3" with suffix "7" gives
        // "scan-7". A name with no hyphen, such as "scan", also gives "scan-7".
        StringBuilder builder = separatorIndex != -1 ? new StringBuilder(name.substring(0, separatorIndex))
                : new StringBuilder(name);
        builder.append("-").append(suffix);
        return builder.toString();
    }
}
