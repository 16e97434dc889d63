/*
 * A Runnable that FeedbackManager hands to its executor; running it asks the manager's collector
 * to send a report if one is due.
 */
package com.sec.engine.report;

/**
 * 待执行任务类
 */
public final class CollectTask implements Runnable {
    public final FeedbackManager manager;

    public CollectTask(final FeedbackManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        AidCollector collector = FeedbackManager.getCollector(manager);
        collector.collectIfDue();
    }
}
