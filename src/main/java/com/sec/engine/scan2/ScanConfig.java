/*
 * Abstract scan settings: a cloud switch, read by ScanManager.isReady, and an integer priority.
 */
package com.sec.engine.scan2;

public abstract class ScanConfig {
    public abstract boolean isCloudEnabled();

    public abstract int getPriority();
}
