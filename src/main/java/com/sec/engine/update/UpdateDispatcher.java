/*
 * Adds a report entry and then delegates an update or a check to Updater, returning Updater's
 * result unchanged.
 */
package com.sec.engine.update;

import com.sec.engine.core.SdkSettings;
import com.sec.engine.report.tracker.ReportManager;

public final class UpdateDispatcher {

    public static int runUpdate(Updater updater, UpdateCallback listener,
            UpdateSource source) {
        // Code 7 here, and 6 for a check, is appended only when the error code is zero or more;
        // the Updater call runs either way.
        if (SdkSettings.getErrorCode() >= 0) {
            ReportManager.getInstance().append(7);
        }

        return Updater.runUpdateFor(updater, listener, source);
    }

    public static UpdateInfo runCheck(Updater updater, UpdateHandler handler) {
        if (SdkSettings.getErrorCode() >= 0) {
            ReportManager.getInstance().append(6);
        }

        return Updater.checkUpdateFor(updater, handler);
    }

}
