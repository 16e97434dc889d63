/*
 * Routes scan requests to the antivirus module registered under "av", treating it as a
 * ScanManager. Each entry point fetches the module, then checks it with isSdkReady and checkSdkKey
 * from AvEngineManager before forwarding. The single-target scans return null when a check or the
 * input check fails, while scanWithCallback returns distinct negative codes.
 */
package com.sec.engine.antivirus;

import android.text.TextUtils;

import com.sec.engine.core.SdkRegistry;
import com.sec.engine.manager.AvEngine;
import com.sec.engine.scan2.ScanEngine;
import com.sec.engine.scan2.ScanHandler;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.search.AppSource;
import com.sec.engine.util.Logger;

import java.io.File;

public class AvEngineFacade extends AvEngineManager {
    @Override // com.sec.engine.antivirus.AvEngineManager
    public final AvEngine getDetector() {
        AvEngine avEngine = (AvEngine) SdkRegistry.getModule("av");
        if (avEngine == null) {
            Logger.logWarn("VirusDetector is null");
        }
        return avEngine;
    }

    public final int getEngineState() {
        // The cast assumes the "av" module is a ScanManager; a null module passes through the cast
        // and is rejected by isSdkReady.
        ScanManager detector = (ScanManager) getDetector();
        if (isSdkReady(detector)) {
            // Returns whatever cancelScan reports; -5 comes only from a missing or failed module.
            return detector.cancelScan();
        }
        return -5;
    }

    public final ScanEngine getScanEngine() {
        return (ScanManager) getDetector();
    }

    public AppSession scanPackage(int i, String packageName) {
        ScanManager scanManager = (ScanManager) getDetector();
        if (!isSdkReady(scanManager) || !checkSdkKey(scanManager) || TextUtils.isEmpty(packageName)) {
            return null;
        }
        AppSession appSession = new AppSession();
        // A package scan is described by status 1 with the package name stored as the data
        // directory, the same encoding AvEngineLocalFacade uses.
        appSession.getApkInfo().setStatus(1);
        appSession.getApkInfo().setDataDir(packageName);
        return scanManager.scanSingleFile(i, appSession);
    }

    public AppSession scanFile(int i, String filePath) {
        ScanManager scanManager = (ScanManager) getDetector();
        // Besides the SDK checks, the path must be non-empty and exist on disk, otherwise null is
        // returned without scanning.
        if (!isSdkReady(scanManager) || !checkSdkKey(scanManager) || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        AppSession appSession = new AppSession();
        appSession.getApkInfo().setApkPath(filePath);
        return scanManager.scanSingleFile(i, appSession);
    }

    public final int scanWithCallback(int i, AppSource appSource, ScanHandler scanHandler) {
        ScanManager scanManager = (ScanManager) getDetector();
        if (!isSdkReady(scanManager)) {
            // -5 for a missing or unready module and -2 for a failed key check let callers tell
            // the two apart.
            return -5;
        }
        if (!checkSdkKey(scanManager)) {
            return -2;
        }
        return scanManager.startScan(i, appSource, scanHandler);
    }
}
