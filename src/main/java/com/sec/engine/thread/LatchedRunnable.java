/*
 * Wraps a task so its latch is counted down once after the task ends, even when the task throws;
 * the exception still propagates afterwards.
 */
package com.sec.engine.thread;

import java.util.concurrent.CountDownLatch;

public final class LatchedRunnable implements Runnable {
    public final Runnable task;
    public final CountDownLatch doneLatch;

    public LatchedRunnable(Runnable task, CountDownLatch doneLatch) {
        this.task = task;
        this.doneLatch = doneLatch;
    }

    @Override
    public final void run() {
        try {
            task.run();
        } finally {
            doneLatch.countDown();
        }
    }
}
