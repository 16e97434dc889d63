/*
 * Apk searcher for FileSearcher.searchWithCallback that offers each found path to a
 * FilteringListener, which turns the path into a ScanTarget for its delegate, and stops the native
 * walk when the listener declines.
 */
package com.sec.engine.search;

import com.sec.engine.scan.filter.Condition;

public final class ValidatingSearch extends FileSearcher.ApkSearchBase {
    public final FileSearcher owner;
    public final Condition cancelFlag;
    public final FileSearcher.FilteringListener listener;

    public ValidatingSearch(FileSearcher owner, FileSearcher.FilteringListener listener) {
        this.owner = owner;
        this.cancelFlag = null;
        this.listener = listener;
    }

    @Override
    public final void onSearch(String apkPath) {
        if (cancelFlag != null && cancelFlag.evaluate()) {
            return;
        }
        // Stop the native search once the listener rejects an item.
        if (!listener.offerPath(apkPath)) {
            stop();
        }
    }
}
