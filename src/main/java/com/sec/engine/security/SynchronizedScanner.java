/*
 * Update task that wraps the inherited installSignature with the av module from SdkRegistry,
 * calling init before it and release after it. Without an av module it returns -1 and never calls
 * the inherited method.
 */
package com.sec.engine.security;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.manager.AvEngine;
import com.sec.engine.manager.update.AvUpdateTask;

public final class SynchronizedScanner extends AvUpdateTask {

    public SynchronizedScanner(AppContext appContext) {
        super(appContext);
    }

    @Override
    public final int installSignature(String sdkPath, String cachePath, String driverName) {
        AvEngine avEngine = (AvEngine) SdkRegistry.getModule("av");
        if (avEngine != null) {
            // the av module is held for the whole run and released afterwards
            avEngine.init();
            // The finally block releases the module even when the inherited call throws.
            try {
                return super.installSignature(sdkPath, cachePath, driverName);
            } finally {
                avEngine.release();
            }
        }
        return -1;
    }
}
