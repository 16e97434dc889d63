/*
 * Connects a ScanEngine to the scanner's environment callbacks and holds the shared scan options.
 * applyConfig stores options under the write lock, while getConfigHash and processResult read them
 * under the read lock. processResult initializes the engine and prefers the task's own options
 * over the shared ones. It then scans the APK path, schedules engine release and hands the
 * returned names to the session. The remaining getters return values from AVLA.getInstance().
 */
package com.sec.engine.security;

import com.sec.engine.app.info.AppSession;
import com.sec.engine.scan2.ScanEngine;
import com.sec.engine.scan2.ScanEnvironment;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class EngineAdapter implements ScanEnvironment {

  public final ScanEngine engine;
  public final ReentrantReadWriteLock configLock = new ReentrantReadWriteLock();
  /**
   * Null until the first applyConfig call; guarded by configLock.
   */
  public ScanOptions currentConfig;

  public EngineAdapter(ScanEngine engine) { this.engine = engine; }

  @Override
  public final void applyConfig(ScanOptions scanOptions) {
    Lock writeLock = configLock.writeLock();
    writeLock.lock();
    try {
      currentConfig = scanOptions.copy();
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public final String getLicenseKey() {
    String sigVersion = AVLA.getInstance().getSigLibVersion();
    return sigVersion;
  }

  @Override
  public final String getConfigHash() {
    Lock readLock = configLock.readLock();
    readLock.lock();
    try {
      return currentConfig == null ? null : currentConfig.getOptionsHash();
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public final AppSession processResult(AppSession file) {
    engine.init();
    ScanOptions config = file.getTaskState().getSecurity();
    if (config == null) {
      Lock readLock = configLock.readLock();
      readLock.lock();
      try {
        if (currentConfig != null) {
          config = currentConfig.copy();
        }
      } finally {
        readLock.unlock();
      }
    }
    // With neither task nor shared options, no scan runs and parseConfig receives null.
    if (config == null) {
      file.parseConfig((String[]) null);
      return file;
    }
    config.syncLogMask(file.getApkInfo().isVerified());

    String[] fileNames;
    try {
      fileNames = engine.scan(file.getApkInfo().getApkPath(), config);
    } finally {
      // Release is scheduled even when scan throws; parseConfig is then skipped.
      finishScan();
    }
    file.parseConfig(fileNames);
    return file;
  }

  private int finishScan() {
    engine.scheduleRelease();
    return 666;
  }

  @Override
  public final int getSettingValue(String fileHash) {
    return AVLA.getInstance().arbitrateVirusName(fileHash);
  }

  @Override
  public final String getServerUrl() {
    return AVLA.getInstance().getEngineVersion();
  }
}
