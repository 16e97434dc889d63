package com.sec.engine;

import java.util.List;

public abstract class SecScanCallback {
    public final boolean mainThreadCallback;

    public SecScanCallback() {
        this(false);
    }

    public SecScanCallback(boolean mainThreadCallback) {
        this.mainThreadCallback = mainThreadCallback;
    }

    public boolean isMainThreadCallback() {
        return this.mainThreadCallback;
    }

    public abstract void onStartTotal(int total);

    public abstract void onScanStarted();

    public abstract void onScanProgress(int progress, SecScanResult scanResult);

    public abstract void onScanCompleted(List<SecScanResult> scanResults);

    public abstract void onScanStopped();

    public abstract void onScanError(int code, String message);
}
