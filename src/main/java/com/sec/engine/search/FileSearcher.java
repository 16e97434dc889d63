/*
 * Finds apk files under given paths through the native searchFile walker and turns each hit into
 * an uninstalled ScanTarget. The hits are either gathered into a list or streamed to a listener
 * that can halt the walk. The running searcher is held in a field so cancel can stop it, and the
 * two search methods are synchronized so one instance runs one walk at a time.
 */
package com.sec.engine.search;

import com.sec.engine.core.SdkContext;
import com.sec.engine.scan.filter.Condition;
import com.sec.engine.apkscan.ScanTarget;
import com.sec.engine.security.NativeUtils;
import com.sec.engine.security.StoppableSearcher;

import java.util.ArrayList;
import java.util.List;

public final class FileSearcher {
    /**
     * The last searcher started; each search replaces it, and it is not cleared when the search
     * ends.
     */
    public StoppableSearcher searcher;

    public final synchronized List<ScanTarget> searchList(String[] paths, int minSize) {
        List<ScanTarget> results = new ArrayList<ScanTarget>();
        // The list is filled by ApkCollector callbacks from the native walk.
        NativeUtils.searchFile(paths, searcher = new ApkCollector(results, minSize));
        return results;
    }

    public final synchronized void searchWithCallback(String[] paths, final FilteringListener listener) {
        listener.onStart();
        final int found = NativeUtils.searchFile(paths,
                searcher = new ValidatingSearch(this, listener));
        // A total is reported only for a walk that was not stopped, while onFinish always gets the
        // count that searchFile returned.
        if (!searcher.isStop()) {
            listener.onTotal(found);
        }
        listener.onFinish(found);
    }

    public final void cancel() {
        // Copied to a local so that a search starting on another thread cannot swap the field
        // between the null check and stop.
        StoppableSearcher current = searcher;
        if (current != null) {
            current.stop();
        }
    }

    public static abstract class ApkSearchBase extends StoppableSearcher {
        @Override
        public String includeSuffix() {
            return ".apk";
        }
    }

    public static final class ApkCollector extends StoppableSearcher {
        public final List<ScanTarget> results;
        public final int minSize;
        public final Condition cancelFlag;

        public ApkCollector(List<ScanTarget> results, int minSize) {
            this.results = results;
            this.minSize = minSize;
            this.cancelFlag = null;
        }

        @Override
        public final void onSearch(String apkPath) {
            if (cancelFlag != null && cancelFlag.evaluate()) {
                return;
            }
            ScanTarget item = new ScanTarget(SdkContext.getInstance());
            item.setApkPath(apkPath);
            item.setInstalled(false);
            // A positive minSize is stored as the entry's flags; zero or less leaves them unset.
            if (minSize > 0) {
                item.setFlags(minSize);
            }
            results.add(item);
        }

        @Override
        public final String includeSuffix() {
            return ".apk";
        }
    }

    public static final class FilteringListener implements SearchListener {
        public final SearchListener delegate;
        public final int minSize;

        public FilteringListener(int minSize, SearchListener delegate) {
            this.delegate = delegate;
            this.minSize = minSize;
        }

        /**
         * Builds the same kind of uninstalled entry as ApkCollector and returns the delegate's
         * answer, where false asks the caller to stop the walk.
         */
        public final boolean offerPath(String apkPath) {
            ScanTarget item = new ScanTarget(SdkContext.getInstance());
            item.setApkPath(apkPath);
            item.setInstalled(false);
            if (minSize > 0) {
                item.setFlags(minSize);
            }
            return onItem(item);
        }

        @Override
        public final void onFinish(int count) {
            delegate.onFinish(count);
        }

        @Override
        public final void onStart() {
            delegate.onStart();
        }

        @Override
        public final boolean onItem(ScanTarget item) {
            return delegate.onItem(item);
        }

        @Override
        public final void onTotal(int total) {
            delegate.onTotal(total);
        }
    }
}
