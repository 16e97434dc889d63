/*
 * Buffers reports in a shared static list until flush submits each to LogSender and removes it.
 */
package com.sec.engine.log.upload;

import com.sec.engine.log.upload.BaseReport;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PendingTaskQueue {
    public static CopyOnWriteArrayList<BaseReport> pending = new CopyOnWriteArrayList<>();

    public static void enqueue(BaseReport task) {
        pending.add(task);
    }

    public static void flush() {
        if (pending.isEmpty()) {
            return;
        }
        // The iterator walks a snapshot, so removing mid-loop is allowed; reports enqueued
        // meanwhile wait for the next flush.
        Iterator<BaseReport> it = pending.iterator();
        while (it.hasNext()) {
            BaseReport report = it.next();
            LogSender.submit(report);
            pending.remove(report);
        }
    }
}
