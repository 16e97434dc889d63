/*
 * Contract for a provider of scan targets, listed or streamed.
 */
package com.sec.engine.search;

import com.sec.engine.apkscan.ScanTarget;

import java.util.List;

public interface AppSource {
    List<ScanTarget> collect();

    void scan(SearchListener callback);

    void setStopped(boolean stopped);
}
