/*
 * Adapts a plain Runnable for the worker queue: the paired TaskFuture receives null whether the
 * runnable returns normally or throws an Exception, which is printed, so the future only signals
 * completion.
 */
package com.sec.engine.executor;

public final class VoidRunnable implements Runnable {
    public final Runnable runnable;
    public final WorkerPoolExecutor.TaskFuture future;
    public final WorkerPoolExecutor executor;

    public VoidRunnable(WorkerPoolExecutor executor, Runnable runnable, WorkerPoolExecutor.TaskFuture future) {
        super();
        this.executor = executor;
        this.runnable = runnable;
        this.future = future;
    }

    @Override
    public final void run() {
        try {
            runnable.run();
            future.setResult(null);
        } catch (Exception e) {
            e.printStackTrace();
            future.setResult(null);
        }
    }
}
