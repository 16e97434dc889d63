/*
 * Base of the antivirus facades. It looks up the "av" engine module, reports its engine and
 * signature versions through the native AVLA singleton, and drives signature updates through the
 * engine's UpdateScheduler. Each public operation first passes the module through isSdkReady, and
 * a missing or failed module yields null or -5. Scheduler results are remapped onto the facade's
 * own negative codes before being returned. The configuration from setUpdateConfig is read each
 * time an updater is requested, so it must be set before update or checkUpdate for it to apply.
 */
package com.sec.engine.antivirus;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.manager.AvEngine;
import com.sec.engine.manager.update.UpdateListenerRegistry;
import com.sec.engine.security.AVLA;
import com.sec.engine.update.UpdateHandler;
import com.sec.engine.update.UpdateScheduler;
import com.sec.engine.update.UpdaterBase;
import com.sec.engine.util.Logger;

public class AvEngineManager {
    /**
     * Guards the lazy creation and registration of engineListener.
     */
    public final Object lock = new Object();
    public UpdaterBase updateConfig;
    public UpdateListenerRegistry engineListener;

    public AvEngineManager() {
        // Records flag 4 in RequiredFiles, alongside the flag 1 that BaseSdkModule records the
        // same way.
        RequiredFiles.addFlags(4);
    }

    public AvEngine getDetector() {
        AvEngine avEngine = (AvEngine) SdkRegistry.getModule("av");
        if (avEngine == null) {
            Logger.logWarn("VirusDetector is null");
        }
        return avEngine;
    }

    /**
     * Creates the registry once under the lock, but registers it with the engine on every call
     * while the engine is ready, so each caller re-attaches the same instance.
     */
    public final UpdateListenerRegistry getOrCreateListener(AppContext appContext) {
        synchronized (this.lock) {
            if (this.engineListener == null) {
                this.engineListener = new UpdateListenerRegistry(appContext);
            }
            AvEngine detector = getDetector();
            if (isSdkReady(detector)) {
                detector.registerUpdateListener(this.engineListener);
            }
        }
        return this.engineListener;
    }

    public final String getEngineVersion() {
        AvEngine virusDetector = getDetector();
        if (!isSdkReady(virusDetector)) {
            return null;
        }
        // Versions come from the native singleton; the module is consulted only to confirm the SDK
        // is initialised.
        return AVLA.getInstance().getEngineVersion();
    }

    public String getSigLibVersion() {
        AvEngine detector = getDetector();
        if (!isSdkReady(detector)) {
            return null;
        }
        return AVLA.getInstance().getSigLibVersion();
    }

    public final void setUpdateConfig(UpdaterBase updateConfig) {
        this.updateConfig = updateConfig;
    }

    public final int getUpdateState() {
        UpdateScheduler updateManager = getUpdateManager();
        if (updateManager == null) {
            return -5;
        }
        return updateManager.getStatus();
    }

    /**
     * Starts a signature download and converts the scheduler's result into the facade's codes.
     */
    public final int update(UpdateHandler updateRequest) {
        UpdateScheduler updateManager = getUpdateManager();
        if (updateManager == null) {
            return -5;
        }
        int startDownload = updateManager.startDownload(updateRequest);
        if (startDownload > 0) {
            return startDownload;
        }
        // Mapping: -4 or -3 become -1, -2 stays -2, -1 becomes -3, 0 stays 0, and any other
        // negative becomes -1; for example -7 ends as -1.
        if (startDownload == -4 || startDownload == -3) {
            startDownload = -1;
        } else if (startDownload == -2) {
            startDownload = -2;
        } else if (startDownload == -1) {
            startDownload = -3;
        } else if (startDownload != 0) {
            startDownload = -1;
        }
        Logger.logDebugf("AvAd", "update Ret = %d", Integer.valueOf(startDownload));
        return startDownload;
    }

    public final int checkUpdate(UpdateHandler updateRequest) {
        UpdateScheduler updateManager = getUpdateManager();
        if (updateManager == null) {
            return -5;
        }
        // Unlike update, positive results are not passed through: anything other than 0 and -1 to
        // -4 ends as -1, so a check returning 3 is reported as -1.
        int startCheck = updateManager.startCheck(updateRequest);
        if (startCheck == -4 || startCheck == -3) {
            startCheck = -1;
        } else if (startCheck == -2) {
            startCheck = -2;
        } else if (startCheck != -1) {
            if (startCheck != 0) {
                startCheck = -1;
            }
        } else {
            startCheck = -3;
        }
        Logger.logDebugf("AvAd", "checkUpdate Ret = %d", Integer.valueOf(startCheck));
        return startCheck;
    }

    private UpdateScheduler getUpdateManager() {
        AvEngine detector = getDetector();
        if (!isSdkReady(detector)) {
            Logger.logDebug("AvAd", "virusDetector == null");
            return null;
        }
        // Passes the current updateConfig, which is still null if setUpdateConfig was never
        // called.
        UpdateScheduler updater = detector.getUpdater(this.updateConfig);
        if (updater != null) {
            return updater;
        }
        Logger.logDebug("AvAd", "updateManager == null");
        return null;
    }

    /**
     * Readiness is judged by the module's state code; for BaseSdkModule that is
     * SdkSettings.getErrorCode(), so 0 passes and -1 fails.
     */
    public static boolean isSdkReady(AppContext appContext) {
        if (appContext == null) {
            Logger.logWarnMessage("SdkModule", "sdk may not init or init failed.");
            return false;
        } else if (appContext.getAppId().getState().getCode() >= 0) {
            return true;
        } else {
            Logger.logWarnf("SdkModule", "sdk not init or init failed (%s)", appContext.getModuleName());
            return false;
        }
    }

    /**
     * Only a key status above 0 passes, so 0 fails. The module is used without a null check, and
     * every caller shown runs isSdkReady first and short-circuits on null.
     */
    public static boolean checkSdkKey(AppContext appContext) {
        int keyStatus = appContext.getKeyStatus();
        if (keyStatus > 0) {
            return true;
        }
        Logger.logWarnf("SdkModule", " %s checkSdkKey fail, ret=%d, pkg=%s, key=%s", appContext.getModuleName(), Integer.valueOf(keyStatus), appContext.getContext().getPackageName(), appContext.getAppId().getVersion());
        return false;
    }
}
