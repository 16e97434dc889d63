/*
 * Wraps a listener for one source inside a CompositeSource scan. Items pass straight through,
 * start and finish are swallowed, and totals are added into the shared counter.
 */
package com.sec.engine.search;

import com.sec.engine.apkscan.ScanTarget;

public final class CountingCallback implements SearchListener {
    public final CompositeSource parent;
    public final SearchListener delegate;
    public final int[] counter;
    public final int index;
    public final int total;

    public CountingCallback(CompositeSource parent, SearchListener delegate, int[] counter, int index, int total) {
        this.parent = parent;
        this.delegate = delegate;
        this.counter = counter;
        this.index = index;
        this.total = total;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final boolean onItem(ScanTarget entry) {
        return delegate.onItem(entry);
    }

    @Override
    public final void onTotal(int count) {
        counter[0] += count;
        // Only the last source forwards the running sum, so the outer listener gets onTotal once;
        // totals of 3 then 5 yield onTotal(8).
        if (index == total) {
            delegate.onTotal(counter[0]);
        }
    }

    @Override
    public final void onFinish(int count) {
    }
}
