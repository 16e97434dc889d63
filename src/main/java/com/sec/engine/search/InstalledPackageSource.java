/*
 * Enumerates installed packages with the query flags from BaseSource, optionally skipping system
 * apps, and hands each out as a ScanTarget, either as a list or one by one to a listener. A
 * volatile stop flag, which can be set from another thread, is checked before and between
 * packages.
 */
package com.sec.engine.search;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.sec.engine.app.info.RuntimeFlags;
import com.sec.engine.apkscan.ScanTarget;
import com.sec.engine.util.PackageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InstalledPackageSource extends BaseSource implements AppSource {
    public volatile boolean stopped;
    public final Context context;
    public final boolean skipSystem;
    public final int minSize;

    public InstalledPackageSource(Context context, boolean skipSystem, int minSize) {
        this.context = context;
        this.skipSystem = skipSystem;
        this.minSize = minSize;
    }

    @Override
    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public final List<ScanTarget> collect() {
        if (stopped) {
            return Collections.emptyList();
        }
        List<PackageInfo> packages = PackageUtil.getInstalledPackages(context, getFlags());
        List<ScanTarget> results = new ArrayList<ScanTarget>();
        for (PackageInfo pkgInfo : packages) {
            // A stop, even midway through the loop, yields an empty list rather than the entries
            // built so far.
            if (stopped) {
                return Collections.emptyList();
            }
            if (PackageUtil.isSystemApp(pkgInfo, RuntimeFlags.isEnabled()) && skipSystem) {
                continue;
            }
            results.add(BaseSource.buildEntryFromInfo(context, pkgInfo, minSize));
        }
        return results;
    }

    @Override
    public final void scan(SearchListener listener) {
        listener.onStart();
        if (stopped) {
            return;
        }
        List<PackageInfo> packages = PackageUtil.getInstalledPackages(context, getFlags());
        // Without filtering, the total is the raw package count and is known before any item; 10
        // packages give onTotal(10) first and onFinish(10) last.
        if (!skipSystem) {
            listener.onTotal(packages.size());
        }
        int processed = 0;
        for (PackageInfo pkgInfo : packages) {
            if (stopped) {
                return;
            }
            if (PackageUtil.isSystemApp(pkgInfo, RuntimeFlags.isEnabled()) && skipSystem) {
                continue;
            }
            processed++;
            // A false return from the listener, like a stop, ends the scan without onFinish being
            // called.
            if (!listener.onItem(BaseSource.buildEntryFromInfo(context, pkgInfo, minSize))) {
                return;
            }
        }
        // When system apps are skipped the total is only known after filtering.
        if (skipSystem) {
            listener.onTotal(processed);
        }
        // With 10 packages, 3 of them system, and skipSystem set, onTotal(7) and onFinish(7) both
        // come after the items.
        listener.onFinish(processed);
    }
}
