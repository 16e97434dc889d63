/*
 * Flushes the ReportManager when SdkSettings reports an error code of zero or more, then runs
 * LogUploader.startUpload on the calling thread with the same callback.
 */
package com.sec.engine.log.upload;

import com.sec.engine.core.SdkSettings;
import com.sec.engine.report.tracker.ReportManager;

public final class UploadStarter {

    public static void uploadWithCleanup(LogUploader logUploader, ConfigCallback callback) {
        if (SdkSettings.getErrorCode() >= 0) {
            ReportManager.getInstance().flush();
        }
        LogUploader.startUpload(logUploader, callback);
    }
}
