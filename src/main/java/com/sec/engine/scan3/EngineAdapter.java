/*
 * Adapts a ScanEngine to the ScanEnvironment interface around one shared ScanOptions value, which
 * applyConfig stores under the write lock and the other methods read under the read lock.
 * processResult prefers the task's own options and otherwise falls back to a copy of the shared
 * ones. It then passes the engine's scan of the task's APK path to the task. Several getters
 * simply forward to the AVLA singleton.
 */
package com.sec.engine.scan3;

import com.sec.engine.scan2.ScanEngine;
import com.sec.engine.scan2.ScanEnvironment;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.security.AVLA;
import com.sec.engine.security.ScanOptions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class EngineAdapter implements ScanEnvironment {

	public final ScanEngine engine;

	/**
	 * Shared options, read and written only while holding rwLock.
	 */
	public ScanOptions virusDB;

	public final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

	public EngineAdapter(ScanEngine engine) {
		this.engine = engine;
	}

	@Override
	public final AppSession processResult(AppSession loadTask) {

		ScanOptions signatures = null;

		signatures = loadTask.getTaskState().getSecurity();
		if (signatures == null) {
			Lock readLock = rwLock.readLock();

			readLock.lock();
			try {
				if (virusDB != null) {
					signatures = virusDB.copy();
				}
			} finally {
				readLock.unlock();
			}
		}
		// Neither the task nor the shared state supplied options, so the task is given a null
		// result array and no scan runs.
		if (signatures == null) {
			loadTask.parseConfig((String[]) null);
			return loadTask;
		}

		ScanOptions options = signatures;
		// The scan mode always comes from the task's state, replacing whatever mode the options
		// carried.
		options.setScanMode(loadTask.getTaskState().getScanType());

		loadTask.parseConfig(engine.scan(loadTask.getApkInfo().getApkPath(), options));

		return loadTask;
	}

	@Override
	public final String getLicenseKey() {
		return AVLA.getInstance().getSigLibVersion();
	}

	@Override
	public final String getConfigHash() {
		Lock readLock = rwLock.readLock();
		readLock.lock();
		try {
			return virusDB == null ? null : virusDB.getOptionsHash();
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public final void applyConfig(ScanOptions config) {
		Lock writeLock = rwLock.writeLock();
		writeLock.lock();
		try {
			this.virusDB = config.copy();
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public final int getSettingValue(String virusName) {
		return AVLA.getInstance().arbitrateVirusName(virusName);
	}

	@Override
	public final String getServerUrl() {
		return AVLA.getInstance().getEngineVersion();
	}
}
