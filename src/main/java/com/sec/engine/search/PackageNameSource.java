/*
 * Turns package names into scan targets, returned as a filtered list by collect or streamed
 * unfiltered to a listener by scan. Both loops check the volatile stopped flag before each name,
 * so setStopped from another thread ends work early.
 */
package com.sec.engine.search;

import android.content.Context;

import com.sec.engine.apkscan.ScanTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PackageNameSource extends BaseSource implements AppSource {
    public List<String> names;
    public volatile boolean stopped;
    public int minSize;
    public Context context;

    @Override
    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public final List<ScanTarget> collect() {
        if (stopped) {
            return Collections.emptyList();
        }
        ArrayList<ScanTarget> results = new ArrayList<>();
        // Stopping midway returns the targets gathered so far.
        for (String name : this.names) {
            if (stopped) {
                return results;
            }
            ScanTarget entry = buildEntry(this.context, name, minSize);
            if (entry.getPackageInfo() != null) {
                results.add(entry);
            }
        }
        return results;
    }

    @Override
    public final void scan(SearchListener listener) {
        listener.onStart();
        // A stopped source fires onStart but never onTotal or onFinish.
        if (stopped) {
            return;
        }
        int total = this.names.size();
        listener.onTotal(total);
        for (String name : this.names) {
            if (stopped) {
                return;
            }
            // A false return from onItem ends the scan without onFinish.
            if (!listener.onItem(buildEntry(this.context, name, minSize))) {
                return;
            }
        }
        listener.onFinish(total);
    }
}
