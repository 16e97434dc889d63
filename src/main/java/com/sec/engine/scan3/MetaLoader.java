/*
 * Runs on a background thread and walks every target that an AppSource collects. For each target
 * it scans into a fresh AppSession and submits a PlainModeReport of it through LogSender. The
 * volatile finished flag is cleared at the start and set in a finally block, so TslScheduler can
 * poll isFinished even after an exception.
 */
package com.sec.engine.scan3;

import com.sec.engine.app.info.AppSession;
import com.sec.engine.scan.report.PlainModeReport;
import com.sec.engine.search.AppSource;
import com.sec.engine.apkscan.PackageScanner;
import com.sec.engine.apkscan.ScanTarget;
import com.sec.engine.log.upload.LogSender;

import java.util.List;

public final class MetaLoader implements Runnable {
    private volatile boolean finished;
    private final AppSource source;

    public MetaLoader(AppSource source) {
        this.source = source;
    }

    @Override
    public final void run() {
        try {
            finished = false;
            List<ScanTarget> targets = source.collect();
            // A null or empty list returns early, and the finally block still marks the loader
            // finished.
            if (targets == null || targets.isEmpty()) return;
            for (ScanTarget target : targets) {
                AppSession meta = new AppSession();
                PackageScanner.scanPackageWithFlags(target, meta, 12);
                LogSender.submit(new PlainModeReport(meta));
            }
        } finally {
            finished = true;
        }
    }

    public final boolean isFinished() {
        return finished;
    }
}
