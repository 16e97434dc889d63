/*
 * Adapts a Runnable and a preset result for the worker queue: once the runnable finishes, the
 * fixed result goes to the paired TaskFuture, and if it throws an Exception the trace is printed
 * and null is stored.
 */
package com.sec.engine.executor;

public final class ResultRunnable implements Runnable {
    public final Runnable runnable;
    public final WorkerPoolExecutor.TaskFuture future;
    public final Object result;
    public final WorkerPoolExecutor executor;

    public ResultRunnable(WorkerPoolExecutor executor, Runnable runnable, WorkerPoolExecutor.TaskFuture future, Object result) {
        super();
        this.executor = executor;
        this.runnable = runnable;
        this.future = future;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            runnable.run();
            future.setResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            future.setResult(null);
        }
    }
}
