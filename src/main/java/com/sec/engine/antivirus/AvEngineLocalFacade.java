/*
 * Overrides the facade's single-target scans so they never return null. The AppSession is built
 * first, and when a check fails it comes back with an error code on its load task instead of a
 * scan result. Checks run in a fixed order: readiness, then key, then input. So a session from an
 * unready SDK reports 2 even if the input is also empty. The signature library version is replaced
 * by a fixed literal while the update strategy is in TOTAL mode.
 */
package com.sec.engine.antivirus;

import android.text.TextUtils;

import com.sec.engine.manager.update.UpdateStrategy;
import com.sec.engine.scan2.ScanEngine;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.util.Logger;

import java.io.File;

public final class AvEngineLocalFacade extends AvEngineFacade {
    @Override
    public final AppSession scanPackage(int i, String packageName) {
        // Built before any check so every exit path, including failures, returns a session.
        AppSession appSession = new AppSession();
        appSession.getApkInfo().setStatus(1);
        appSession.getApkInfo().setDataDir(packageName);
        ScanEngine scanEngine = getScanEngine();
        if (!isSdkReady(scanEngine)) {
            appSession.getLoadTask().setErrorCode(2);
            return appSession;
        } else if (!checkSdkKey(scanEngine)) {
            appSession.getLoadTask().setErrorCode(4);
            return appSession;
        } else if (TextUtils.isEmpty(packageName)) {
            Logger.logWarn("pkgName is empty ");
            appSession.getLoadTask().setErrorCode(1);
            return appSession;
        } else {
            return scanEngine.scanSingleFile(i, appSession);
        }
    }

    @Override
    public final AppSession scanFile(int i, String filePath) {
        AppSession appSession = new AppSession();
        // The path is recorded before validation, so error sessions still show which file was
        // requested.
        appSession.getApkInfo().setApkPath(filePath);
        ScanEngine scanEngine = getScanEngine();
        if (!isSdkReady(scanEngine)) {
            appSession.getLoadTask().setErrorCode(2);
            return appSession;
        } else if (!checkSdkKey(scanEngine)) {
            appSession.getLoadTask().setErrorCode(4);
            return appSession;
        } else if (TextUtils.isEmpty(filePath)) {
            Logger.logWarn("filePath is empty ");
            appSession.getLoadTask().setErrorCode(1);
            return appSession;
        } else if (!new File(filePath).exists()) {
            Logger.logWarnMessage("filePath : %s is not exist", filePath);
            appSession.getLoadTask().setErrorCode(1);
            return appSession;
        } else {
            return scanEngine.scanSingleFile(i, appSession);
        }
    }

    @Override
    public final String getSigLibVersion() {
        ScanManager scanManager = (ScanManager) getScanEngine();
        // getOrCreateListener also creates and registers the update listener as a side effect.
        // isSdkReady is evaluated first, so that never happens on an unready engine.
        return isSdkReady(scanManager) && getOrCreateListener(scanManager).getStrategy().refreshMode() == UpdateStrategy.UpdateMode.TOTAL ? "19700101.aa" : super.getSigLibVersion();
    }
}
