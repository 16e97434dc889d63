/*
 * Callbacks for a streamed search: start, total, each item, finish.
 */
package com.sec.engine.search;

import com.sec.engine.apkscan.ScanTarget;

public interface SearchListener {
    void onStart();

    void onTotal(int total);

    boolean onItem(ScanTarget item);

    void onFinish(int total);
}
