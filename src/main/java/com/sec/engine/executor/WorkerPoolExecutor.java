/*
 * Runs submitted work on a background worker thread that takes tasks from a blocking queue.
 * execute enqueues each task and starts a WorkerThread whenever fewer than poolSize workers are
 * alive. A worker exits once an idle poll times out or shutdown is flagged. Each submit variant
 * wraps its task, together with a TaskFuture, in a runnable and hands that runnable to execute.
 * The future's latch is released by setResult or by a successful cancel. The workers list, used as
 * a lock, is shared by the worker loop, removeTask, shutdown and awaitTermination.
 */
package com.sec.engine.executor;

import com.sec.engine.util.Logger;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public final class WorkerPoolExecutor implements ExecutorService {
    /**
     * Set to 1 in the constructor, so at most one worker is started by execute at any time.
     */
    public final int poolSize;
    public final BlockingQueue<Runnable> workQueue;
    /**
     * Idle wait per poll in milliseconds: 600000 is ten minutes. A value of zero or less would
     * make a worker exit as soon as the queue is empty.
     */
    public final long keepAliveMillis;
    /**
     * Guarded by synchronizing on the list itself, which is also the monitor that awaitTermination
     * waits on.
     */
    public final List<WorkerThread> workers;
    public boolean shutdownFlag;
    public final String namePrefix;
    /**
     * Numbers worker names, so a prefix of "io" gives "io-0", then "io-1" for the next worker
     * started.
     */
    public final AtomicInteger threadCounter;

    public WorkerPoolExecutor(String name) {
        this(new LinkedBlockingQueue<Runnable>(), name);
    }

    public WorkerPoolExecutor(BlockingQueue<Runnable> workQueue, String name) {
        super();
        this.workers = new LinkedList<WorkerThread>();
        this.threadCounter = new AtomicInteger(0);
        this.poolSize = 1;
        this.workQueue = workQueue;
        this.keepAliveMillis = 600000;
        this.namePrefix = name;
    }

    public final class WorkerThread extends Thread {
        /**
         * Null between tasks. removeTask compares it by identity to find which worker to
         * interrupt.
         */
        public Runnable currentTask;

        public WorkerThread() {
            super();
        }

        public WorkerThread(String name) {
            super(name);
        }

        @Override
        public final void run() {
            while (!shutdownFlag) {
                try {
                    // Clears any leftover interrupt status, such as one from removeTask
                    // interrupting the previous task, so that poll does not throw at once.
                    Thread.interrupted();
                    if (keepAliveMillis > 0) {
                        currentTask = workQueue.poll(keepAliveMillis, TimeUnit.MILLISECONDS);
                    } else {
                        currentTask = workQueue.poll();
                    }
                    // Null means the keep-alive elapsed with nothing queued. The worker retires,
                    // and a later execute starts a fresh one.
                    if (currentTask == null) {
                        break;
                    } else {
                        currentTask.run();
                        currentTask = null;
                    }
                } catch (InterruptedException e) {
                    // An interrupt during poll, as sent by shutdown, lands here, and the loop then
                    // rechecks shutdownFlag.
                    Logger.logDebugWithThrowable("Util", "RecyclableThread meats: ", e);
                }
            }
            // The last worker to leave wakes any thread blocked in awaitTermination.
            synchronized (workers) {
                workers.remove(this);
                if (workers.isEmpty()) {
                    workers.notifyAll();
                }
            }
        }
    }

    /**
     * With interrupt set, a worker currently running the task is interrupted and true is returned
     * without touching the queue. Otherwise the queued task is removed, returning false if it was
     * not found.
     */
    public final boolean removeTask(Runnable task, boolean interrupt) {
        if (interrupt) {
            synchronized (workers) {
                for (WorkerThread workerThread : workers) {
                    if (workerThread.currentTask == task) {
                        workerThread.interrupt();
                        return true;
                    }
                }
            }
        }
        return workQueue.remove(task);
    }

    public final class TaskFuture<T> implements Future<T> {
        /**
         * Starts at one and drops to zero on setResult or a successful cancel. isDone and both get
         * methods rely on it.
         */
        public final CountDownLatch latch;
        public boolean cancelled;
        /**
         * The wrapper runnable actually queued, which cancel passes to removeTask.
         */
        public Runnable task;
        public T result;

        public TaskFuture() {
            super();
            this.latch = new CountDownLatch(1);
        }

        public final void setResult(T value) {
            result = value;
            latch.countDown();
        }

        @Override
		public final boolean cancel(boolean makeCompensation) {
            cancelled = removeTask(task, makeCompensation);
            if (cancelled) {
                latch.countDown();
            }
            return cancelled;
        }

        @Override
		public final boolean isCancelled() {
            return cancelled;
        }

        @Override
		public final boolean isDone() {
            return latch.getCount() == 0;
        }

        @Override
		public final T get() throws InterruptedException {
            latch.await();
            if (cancelled) {
                throw new CancellationException();
            }
            return result;
        }

        @Override
		public final T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
            // A false return from await means the timeout passed before a result or cancel.
            if (!latch.await(timeout, unit)) {
                throw new TimeoutException();
            }
            return result;
        }
    }

    @Override
	public final <T> Future<T> submit(Callable<T> task) {
        if (shutdownFlag) {
            throw new RejectedExecutionException("This executive service is shut down already.");
        }

        final TaskFuture<T> future = new TaskFuture<T>();
        CallableRunnable runnable = new CallableRunnable(this, task, future);
        future.task = runnable;
        execute(runnable);
        return future;
    }

    @Override
	public final <T> Future<T> submit(Runnable task, T result) {
        if (shutdownFlag) {
            throw new RejectedExecutionException("This executive service is shut down already.");
        }

        final TaskFuture<T> future = new TaskFuture<T>();
        ResultRunnable runnable = new ResultRunnable(this, task, future, result);
        future.task = runnable;
        execute(runnable);
        return future;
    }

    @Override
	public final Future<?> submit(Runnable task) {
        if (shutdownFlag) {
            throw new RejectedExecutionException("This executive service is shut down already.");
        }

        final TaskFuture<Object> future = new TaskFuture<Object>();
        VoidRunnable runnable = new VoidRunnable(this, task, future);
        future.task = runnable;
        execute(runnable);
        return future;
    }

    @Override
	public final void execute(Runnable task) {
        if (shutdownFlag) {
            // After shutdown, tasks are dropped without an exception, unlike the submit methods.
            return;
        }
        workQueue.add(task);
        synchronized (workers) {
            // Example: the first call starts "name-0". While it lives, later calls only enqueue.
            // After it idles out, the next call starts "name-1".
            if (workers.size() < poolSize) {
                WorkerThread thread;
                if (namePrefix == null) {
                    thread = new WorkerThread();
                } else {
                    thread = new WorkerThread(namePrefix + '-' + threadCounter.getAndIncrement());
                }
                workers.add(thread);
                thread.start();
            }
        }
    }

    @Override
	public final void shutdown() {
        workQueue.clear();
        synchronized (workers) {
            for (WorkerThread worker : workers) {
                worker.interrupt();
            }
        }
        shutdownFlag = true;
    }

    @Override
	public final List<Runnable> shutdownNow() {
        List<Runnable> waitingTasks = new LinkedList<Runnable>();
        // Tasks never started are moved into the returned list.
        workQueue.drainTo(waitingTasks);
        workQueue.clear();
        synchronized (workers) {
            for (WorkerThread worker : workers) {
                worker.interrupt();
            }
        }
        shutdownFlag = true;
        return waitingTasks;
    }

    @Override
	public final boolean isShutdown() {
        return shutdownFlag;
    }

    @Override
	public final boolean isTerminated() {
        // True only once shutdown is flagged and every worker has removed itself.
        return shutdownFlag && workers.isEmpty();
    }

    @Override
	public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        synchronized (workers) {
            while (!workers.isEmpty()) {
                long start = System.currentTimeMillis();
                final long timeoutMillis = unit.toMillis(timeout);
                workers.wait(timeoutMillis);
                long duration = System.currentTimeMillis() - start;
                if (duration >= timeoutMillis) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
	public final <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) {
        throw new UnsupportedOperationException();
    }

    @Override
	public final <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
	public final <T> T invokeAny(Collection<? extends Callable<T>> tasks) {
        throw new UnsupportedOperationException();
    }

    @Override
	public final <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }
}
