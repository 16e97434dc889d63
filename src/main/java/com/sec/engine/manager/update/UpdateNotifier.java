/*
 * Passes one update result with its previous and new modes first to UpdateStrategy.logMode, then
 * to EventReporter along with the strategy that produced it.
 */
package com.sec.engine.manager.update;

import com.sec.engine.manager.update.UpdateStrategy.UpdateMode;
import com.sec.engine.report.EventReporter;

/**
 * Hub for dispatching update result markers.
 */
public final class UpdateNotifier {

    public static void dispatch(
            UpdateStrategy strategy,
            UpdateMode from,
            int result,
            String logInfo,
            UpdateMode to) {
        UpdateStrategy.logMode(from, result, logInfo, to);
        EventReporter.reportEvent(from, result, logInfo, to, strategy);
    }
}
