/*
 * Wraps ScanManager's scan, snapshot and setup steps with usage reporting and config checks.
 * Single-file and source scans append a ReportManager label only when SdkSettings.getErrorCode()
 * is non-negative, and both schedule feedback collection. The snapshot and engine setup take an
 * extra step only while ConfigUtils.isFlagDisabled() is false.
 */
package com.sec.engine.scan2;

import android.text.TextUtils;

import com.sec.engine.core.SdkModule;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.cache4.CacheManager;
import com.sec.engine.data.filter.ConfigUtils;
import com.sec.engine.report.FeedbackManager;
import com.sec.engine.report.tracker.ReportManager;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.e.a.skip.SkipRecordList;
import com.sec.engine.search.AppSource;
import com.sec.engine.search.CompositeSource;
import com.sec.engine.search.InstalledPackageSource;
import com.sec.engine.search.PathSource;

public final class ScanHelper {
    public static AppSession scanFileWithStats(ScanManager manager, int scanMode, AppSession request) {
        AppSession result;
        if (request == null) {
            result = ScanManager.scanFile(manager, scanMode, request);
        } else {
            // The label is 1 when the session has no APK path and 2 when it has one; it is chosen
            // before the scan runs.
            int label = 1;
            if (!TextUtils.isEmpty(request.getApkInfo().getApkPath())) {
                label = 2;
            }
            result = ScanManager.scanFile(manager, scanMode, request);
            // The error code is read after the scan, so the label is appended only if the SDK
            // state is non-negative at that point.
            if (SdkSettings.getErrorCode() >= 0) {
                ReportManager.getInstance().append(label);
            }
        }
        // Collection is scheduled after the scan, whether or not it returned a result.
        FeedbackManager.getInstance().scheduleCollect();
        return result;
    }

    public static int scanWithStats(ScanManager manager, int scanMode, AppSource source, ScanHandler callback) {
        // Here, unlike the single-file path, collection is scheduled before the scan is started.
        FeedbackManager.getInstance().scheduleCollect();
        if (SdkSettings.getErrorCode() >= 0) {
            // The label is 3, 4 or 5 by source type, checked in this order; any other source type
            // adds no label.
            if (source instanceof InstalledPackageSource) {
                ReportManager.getInstance().append(3);
            } else if (source instanceof CompositeSource) {
                ReportManager.getInstance().append(4);
            } else if (source instanceof PathSource) {
                ReportManager.getInstance().append(5);
            }
        }
        return ScanManager.scanWithCallback(manager, scanMode, source, callback);
    }

    public static SkipRecordList fetchTaskSnapshot(ScanManager manager) {
        SkipRecordList result = ScanManager.getTaskState(manager);
        // With the flag disabled the raw index is returned unchanged; otherwise ConfigUtils
        // filters it.
        if (ConfigUtils.isFlagDisabled()) {
            return result;
        }
        return ConfigUtils.applyConfig(result);
    }

    public static void initEngineWithStats(ScanManager manager, SdkModule engine, ScanConfig scanSettings) {
        if (ConfigUtils.isFlagDisabled()) {
            ScanManager.prepareEngine(engine, scanSettings);
            return;
        }
        // The cache4 manager for this ScanManager is created only when the flag is enabled, and
        // always before preparation.
        CacheManager.getOrCreate(manager);
        ScanManager.prepareEngine(engine, scanSettings);
    }
}
