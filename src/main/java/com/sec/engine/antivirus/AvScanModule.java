/*
 * Init hook for the antivirus engine. It counts hooks between start and completion, and on
 * completion tells the subclass whether the loaded signature library matches the version recorded
 * in SdkGlobals. isBlocked increments the shared counter, initialises the engine and clears the
 * av/avl cache on success. onInitDone decrements the counter, so the two calls must pair for the
 * count to stay balanced.
 */
package com.sec.engine.antivirus;

import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.core.SdkModule;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.manager.AvEngine;
import com.sec.engine.security.AVLA;
import com.sec.engine.util.FileUtils;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AvScanModule extends InitHook {
    /**
     * Shared by every instance, so it counts hooks across all modules.
     */
    public static final AtomicInteger runningCount = new AtomicInteger(0);
    public int scanType;
    public boolean engineReady;

    public static int getRunningCount() {
        return runningCount.get();
    }

    public static boolean isSigLibCurrent(AvScanModule module, int scanType) {
        if (!module.engineReady) {
            return false;
        }
        String expected = SdkGlobals.getValue("av.siglib");
        String current = AVLA.getInstance().getSigLibVersion();
        // A null or empty native version never counts as current.
        boolean match = !TextUtils.isEmpty(current) && current.equals(expected);
        return match;
    }

    @Override
    public boolean isBlocked(SdkModule sdkModule) {
        // Incremented even when initEngine then fails.
        runningCount.getAndIncrement();
        this.engineReady = initEngine(sdkModule);
        if (!this.engineReady) {
            return false;
        }
        String cachePath = sdkModule.getPath("av/avl/");
        // The av/avl cache is deleted only after a successful initEngine.
        FileUtils.deleteRecursively(cachePath);
        return true;
    }

    public abstract boolean initEngine(SdkModule sdkModule);

    @Override
    public void onInitDone(SdkModule sdkModule) {
        // Decremented before reporting, so the pending count passed to AvStatusReporter excludes
        // this module.
        runningCount.getAndDecrement();
        AppContext context = SdkRegistry.getModule("av");
        // Returns without calling onDetectorReady when no AvEngine is registered under "av".
        if (!(context instanceof AvEngine)) {
            return;
        }
        AvEngine engine = (AvEngine) context;
        boolean ready = AvStatusReporter.reportCheck(this, this.scanType);
        onDetectorReady(engine, ready);
    }

    public abstract void onDetectorReady(AvEngine engine, boolean ready);
}
