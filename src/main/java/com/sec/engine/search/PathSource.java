/*
 * Searches a set of file-system paths for apk files through its own FileSearcher, which it reuses
 * for both list and listener scans.
 */
package com.sec.engine.search;

import com.sec.engine.apkscan.ScanTarget;

import java.util.ArrayList;
import java.util.List;

public final class PathSource implements AppSource {
    public final String[] paths;
    public final int minSize;
    public final FileSearcher searcher;

    public PathSource(List<String> paths, int minSize) {
        String[] filtered = null;
        if (paths != null) {
            List<String> list = new ArrayList<String>(paths);
            // List.remove(Object) drops only the first null; if nothing is left, paths stays null.
            list.remove(null);
            int n = list.size();
            if (n != 0) {
                filtered = list.toArray(new String[n]);
            }
        }
        this.paths = filtered;
        this.minSize = minSize;
        this.searcher = new FileSearcher();
    }

    @Override
    public final void setStopped(boolean stopped) {
        // Stopping cancels the running file walk; passing false has no effect.
        if (stopped) {
            searcher.cancel();
        }
    }

    @Override
    public final List<ScanTarget> collect() {
        return searcher.searchList(paths, minSize);
    }

    @Override
    public final void scan(SearchListener listener) {
        // The listener is wrapped so each entry gets minSize as its flags when it is positive.
        searcher.searchWithCallback(paths, new FileSearcher.FilteringListener(minSize, listener));
    }
}
