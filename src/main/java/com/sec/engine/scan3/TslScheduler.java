/*
 * Rate-limits background launches of MetaLoader. A load starts only when ScanEngine allows check
 * 5, the configured day count is positive, and more than that many days have passed since the time
 * stored under tsl_time. Under a ReentrantLock it also refuses to start a loader while the
 * previous one is still running. The timestamp is rewritten only when a loader actually starts.
 */
package com.sec.engine.scan3;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.config3.EngineConfig;
import com.sec.engine.e.a.skip.SigVersionProvider;
import com.sec.engine.search.ExcludingSource;
import com.sec.engine.apkscan.ScanTarget;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class TslScheduler {
    private final AppContext context;
    private final EngineConfig config;
    private final ReentrantLock lock = new ReentrantLock();
    private MetaLoader loader;

    public TslScheduler(AppContext ctx, EngineConfig config) {
        this.context = ctx;
        this.config = config;
    }

    public final void refresh() {
        scheduleLoad(null);
    }

    public final void scheduleLoad(List<ScanTarget> targets) {
        boolean allowed = false;
        if (ScanEngine.getInstance().shouldRun(5)) {
            int days = config.getTotalScanLogSwitch();
            if (days > 0) {
                long last = context.getPrefs().getLong("tsl_time");
                long now = System.currentTimeMillis();
                // Multiplying by a long literal widens days before the product is formed, so 3
                // days gives 259,200,000 ms with no int overflow.
                long window = days * 86400000L;
                allowed = (now - last) > window;
            }
        }
        if (!allowed) return;

        ExcludingSource source = new ExcludingSource(context.getContext(), targets);
        lock.lock();
        try {
            if (loader == null || loader.isFinished()) {
                loader = new MetaLoader(source);
                ThreadUtils.start2("thread6", loader, new SigVersionProvider(SdkGlobals.getDeviceId()));
                context.getPrefs().putLong("tsl_time", System.currentTimeMillis());
            }
        } finally {
            lock.unlock();
        }
    }
}
