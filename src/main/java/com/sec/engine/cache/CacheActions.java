/*
 * Runs a cache load or reload on a CacheStore and then makes a best-effort report. If the store's
 * "sdk.fb.fs" value carries an action flag, it queues an ActionReport with the signature library
 * version, an action code and the store's "conf.version" value. The code is 1 for a load and 2 for
 * a refresh. A RuntimeException while reporting is swallowed, so it never changes the result the
 * caller gets.
 */
package com.sec.engine.cache;

import com.sec.engine.config.ConfigException;
import com.sec.engine.report.ActionReport;
import com.sec.engine.security.AVLA;
import com.sec.engine.log.upload.PendingTaskQueue;

public final class CacheActions {

    /**
     * Called from CacheStore.isReady, so readiness always reads as true once the loaded flag has
     * been set.
     */
    public static boolean reportLoad(CacheStore store) {
        CacheStore.markLoaded(store);
        try {
            if (ActionReport.hasActionFlag(store.get("sdk.fb.fs"))) {
                String SDKVer = AVLA.getInstance().getSigLibVersion();
                PendingTaskQueue.enqueue(new ActionReport(SDKVer, 1, (String) store.get("conf.version")));
            }
        } catch (RuntimeException e) {
            // ignore
        }
        return true;
    }

    /**
     * Returns whatever reloadInternal returned; the report is queued whether or not the reload
     * succeeded.
     */
    public static boolean refresh(CacheStore store, int flag) {
        boolean reloaded = CacheStore.reloadInternal(store, flag);
        try {
            if (ActionReport.hasActionFlag(store.get("sdk.fb.fs"))) {
                String SDKVer = AVLA.getInstance().getSigLibVersion();
                PendingTaskQueue.enqueue(new ActionReport(SDKVer, 2, (String) store.get("conf.version")));
            }
        } catch (RuntimeException e) {
            // ignore
        }
        return reloaded;
    }

}
