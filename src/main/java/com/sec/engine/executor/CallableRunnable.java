/*
 * Adapts a Callable for the worker queue: run hands its return value to the paired TaskFuture, or
 * prints the stack trace and hands over null if call throws an Exception, so callers blocked in
 * get are released either way.
 */
package com.sec.engine.executor;

import java.util.concurrent.Callable;

public final class CallableRunnable implements Runnable {
    public final Callable callable;
    public final WorkerPoolExecutor.TaskFuture future;
    public final WorkerPoolExecutor executor;

    public CallableRunnable(WorkerPoolExecutor executor, Callable callable, WorkerPoolExecutor.TaskFuture future) {
        super();
        this.executor = executor;
        this.callable = callable;
        this.future = future;
    }

    @Override
    public final void run() {
        try {
            Object result = callable.call();
            future.setResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            future.setResult(null);
        }
    }
}
