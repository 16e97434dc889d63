/*
 * Runs for mode 4. It first calls CloudScanner.scanFile with the owner's cache manager and config;
 * a false result stores the unchanged session and stops. Otherwise it builds a one-entry
 * CloudScanTask from the owner's collaborators and stores getNextEntry as the result.
 */
package com.sec.engine.scan3;

import com.sec.engine.app.info.AppSession;
import com.sec.engine.scan.util.CloudScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class VerifyScanTask implements Runnable {
    public VerifyScanTask(ScanExecutor owner, AppSession meta, AtomicReference result) {
        this.owner = owner;
        this.meta = meta;
        this.result = result;
    }
    private final ScanExecutor owner;
    private final AppSession meta;
    private final AtomicReference result;

    @Override
    public final void run() {
        boolean isVerify = CloudScanner.scanFile(meta, ScanExecutor.getScanUtils(owner), ScanExecutor.getScanConfig(owner), null, null);
        if (!isVerify) {
            result.set(meta);
            return;
        }
        // Unlike the CloudScanTask in scanSync, this one gets no latch and is not submitted to the
        // pool; getNextEntry is called on this thread.
        CloudScanTask.Builder builder = new CloudScanTask.Builder();
        List<AppSession> list = new ArrayList();
        list.add(meta);
        CloudScanTask task = builder.setEntries(list)
                .setCloudConf(ScanExecutor.getScanConfig(owner))
                .setCacheManager(ScanExecutor.getScanUtils(owner))
                .setQueryHandle(ScanExecutor.getScanCallbacks(owner))
                .setSdkModule(ScanExecutor.getSettings(owner))
                .build();
        AppSession resultMeta = task.getNextEntry();
        result.set(resultMeta);
    }
}
