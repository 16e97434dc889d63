/*
 * Merges several app sources into one. collect concatenates their lists in order, and setStopped
 * is passed to every source. scan runs each source through a CountingCallback, so the caller sees
 * one start, one combined total and one finish.
 */
package com.sec.engine.search;

import com.sec.engine.apkscan.ScanTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CompositeSource implements AppSource {
    public final List<AppSource> sources;

    public CompositeSource(List<AppSource> sources) {
        this.sources = sources;
    }

    @Override
    public final void setStopped(boolean stopped) {
        for (AppSource source : sources) {
            source.setStopped(stopped);
        }
    }

    @Override
    public final List<ScanTarget> collect() {
        if (sources == null || sources.isEmpty()) {
            return Collections.emptyList();
        }
        List<ScanTarget> collected = new ArrayList<ScanTarget>();
        for (AppSource source : sources) {
            collected.addAll(source.collect());
        }
        return collected;
    }

    @Override
    public final void scan(SearchListener listener) {
        listener.onStart();
        if (sources == null || sources.isEmpty()) {
            listener.onTotal(0);
            listener.onFinish(0);
            return;
        }
        int totalSources = sources.size();
        // Shared by all callbacks so the last source can report the combined total.
        int[] totalItems = {0};
        int completed = 0;
        for (AppSource source : sources) {
            // The index counts null sources too, so the callback built for the last list position
            // knows it is the last one.
            int idx = ++completed;
            if (source != null) {
                source.scan(new CountingCallback(this, listener, totalItems, idx, totalSources));
            }
        }
        // Reports the sum of the totals the sources gave through onTotal; for example, 3 and 5
        // give 8.
        listener.onFinish(totalItems[0]);
    }
}
