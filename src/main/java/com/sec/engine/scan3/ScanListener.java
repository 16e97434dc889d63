package com.sec.engine.scan3;

import com.sec.engine.app.info.AppSession;
import com.sec.engine.apkscan.ScanTarget;

public interface ScanListener {

	/**
	 * called before scan start
	 */
	void onScanStart();
	
	/**
	 * called when the scan ends
	 */
	void onScanEnd();
	
	/**
	 * called for an item reported by the scan source
	 * @param item scan item
	 */
	void onError(ScanTarget item);
	
	/**
	 * report current finished item count during scan
	 */
	void onProgress(int count);
	
	void onResult(AppSession loadTask, int type);
	
	boolean shouldSkip(AppSession loadTask);
}
