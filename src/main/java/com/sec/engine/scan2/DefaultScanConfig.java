/*
 * Fixed settings: priority 1 with cloud turned off, so ScanManager.isReady reports false.
 */
package com.sec.engine.scan2;

public class DefaultScanConfig extends ScanConfig {
    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public boolean isCloudEnabled() {
        return false;
    }
}
