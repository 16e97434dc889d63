/*
 * Sweeper that ScanManager gives to each dispatcher it builds. onStart clears the manager's
 * currentTask and signals taskFinished under the lock, which ends scanInternal's wait.
 */
package com.sec.engine.scan2;

import com.sec.engine.scan3.ScanStartCallback;

public final class TaskCompletionListener implements ScanStartCallback {
    public final ScanManager manager;

    public TaskCompletionListener(ScanManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStart() {
        manager.lock.lock();
        try {
            manager.currentTask = null;
            manager.taskFinished.signalAll();
        } finally {
            manager.lock.unlock();
        }
    }
}
