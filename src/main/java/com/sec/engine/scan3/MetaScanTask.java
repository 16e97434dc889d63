/*
 * Builds a ScanTask from the owning ScanExecutor's context, scanning environment, cache manager
 * and engine config, plus the caller's latch and session. It then blocks in awaitCloudResult and
 * publishes the returned session through the shared AtomicReference, which ScanExecutor.scanSync
 * reads once its thread finishes.
 */
package com.sec.engine.scan3;

import com.sec.engine.app.info.AppSession;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class MetaScanTask implements Runnable {
    private final CountDownLatch latch;
    private final AppSession meta;
    private final AtomicReference result;

    public MetaScanTask(ScanExecutor executor, CountDownLatch latch, AppSession meta, AtomicReference result) {
        this.owner = executor;
        this.latch = latch;
        this.meta = meta;
        this.result = result;
    }

    /**
     * Set in the constructor and read only through ScanExecutor's static accessors, so builder
     * inputs reflect the owner's state when run starts, including a listener replaced by
     * setListener.
     */
    private final ScanExecutor owner;

    @Override
    public final void run() {
        ScanTask scanTask = new ScanTask.Builder()
                .withContext(ScanExecutor.getSettings(owner).getContext())
                .withLocalScanner(ScanExecutor.getListener(owner))
                .withCacheManager(ScanExecutor.getScanUtils(owner))
                .withScanInput(ScanExecutor.getScanConfig(owner))
                .withCloudLatch(latch)
                .withResult(meta)
                .build();

        AppSession resultMeta = scanTask.awaitCloudResult();
        result.set(resultMeta);
    }
}
