package com.sec.engine.scan3;

/**
 * Callback interface with one no-argument onStart method, signalling a start.
 */
public interface ScanStartCallback {
	// 起始回调
    public void onStart();

}
