/*
 * Wraps SdkConfStore's readiness and enabled checks, and queues an ActionReport carrying the
 * signature library version and the "conf.version" value whenever "sdk.fb.fs" has the action flag
 * set.
 */
package com.sec.engine.config.file;

import com.sec.engine.report.ActionReport;
import com.sec.engine.security.AVLA;
import com.sec.engine.log.upload.PendingTaskQueue;

/**
 * Configuration helper.
 */
public final class ConfigReporter {

    public static boolean readyWithReport(SdkConfStore src) {
        boolean ready = SdkConfStore.checkReady(src);
        if (ready) {
            // Code 3 is reported only when the store is ready.
            if (ActionReport.hasActionFlag(src.get("sdk.fb.fs"))) {
                PendingTaskQueue.enqueue(new ActionReport(
                   AVLA.getInstance().getSigLibVersion(),
                    3,
                   (String) src.get("conf.version")));
            }
        }
        return ready;
    }

    public static boolean enabledWithReport(SdkConfStore src, int option) {
        boolean enabled = SdkConfStore.checkEnabled(src, option);
        // Code 4 is queued whatever checkEnabled returned.
        if (ActionReport.hasActionFlag(src.get("sdk.fb.fs"))) {
            PendingTaskQueue.enqueue(new ActionReport(
                    AVLA.getInstance().getSigLibVersion(),
                4,
                    (String) src.get("conf.version")));
        }

        return enabled;
    }
}
