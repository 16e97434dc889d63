/*
 * Decides whether one app session should be sent for a cloud scan, and returns true only when that
 * scan should go ahead. It first prepares the session's apk values: it measures the size, checks
 * it against the configured limit, and fills missing values through
 * PackageScanner.computeFileHashes. Then it looks up a cloud cache entry through CacheManager.
 * Each false return that follows preparation leaves a TimedRecord on the session. A later call
 * sees that record and stops at the first check, so a session is prepared at most once.
 */
package com.sec.engine.scan.util;

import android.text.TextUtils;

import com.sec.engine.apkscan.PackageScanner;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.config3.EngineConfig;
import com.sec.engine.scan.flags.StatusFlags;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.TimedRecord;
import com.sec.engine.scan3.ScanCache;
import com.sec.engine.util.Logger;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class CloudScanner {

    /**
     * Both shutdown and durationMs may be null. A null engine skips the cloud lookup, so the
     * method returns true whenever preparation succeeds.
     */
    public static boolean scanFile(
            AppSession appSession,
            CacheManager engine,
            EngineConfig config,
            AtomicBoolean shutdown,
            AtomicLong durationMs
    ) {
        if (appSession == null) {
            return false;
        }

        TimedRecord existing = appSession.getCache();
        if (existing != null) {
            Logger.logDebugf("CloudEx", "cloud scan - ESBC:%s", new Object[]{appSession.getApkInfo().getApkPath()});
            return false;
        }

        // A shutdown return stores no record, so a later call can still prepare this session.
        if (shutdown != null && shutdown.get()) {
            return false;
        }

        // Only the preparation phase is timed, because durationMs is set before the cloud cache
        // lookup.
        long startNs = System.nanoTime();
        boolean extracted = false;

        if (appSession != null) {
            extracted = true;
        }

        if (extracted) {
            String apkPath = appSession.getApkInfo().getApkPath();
            long size = appSession.getApkInfo().getApkSize();
            // The file is measured only when the recorded size is zero or negative. A missing file
            // fails preparation. With a null path, the recorded size is kept as it is.
            if (apkPath != null && size <= 0) {
                File file = new File(apkPath);
                if (!file.exists()) {
                    extracted = false;
                } else {
                    size = file.length();
                }
            }

            if (extracted) {
                appSession.getApkInfo().setApkSize(size);

                // For example, with a limit of 50 MB a 60 MB apk fails preparation and gets a
                // state 0 record.
                if (size > config.getCloudMaxSizeBytes()) {
                    Logger.logDebug("CloudEx", "cloud scan SFTL \uff1a" + appSession.getApkInfo().getApkPath());
                    extracted = false;
                } else {
                    StatusFlags keyOption = config.getKeyOption();

                    // Each bit asks computeFileHashes for one value that is still empty, and only
                    // when the config's key option allows it. For example, with hasFlag1 set, an
                    // empty class name and a resource path already present, flags is 0x20. Bit
                    // 0x10 also requires the size to be no larger than getMd5MaxSize.
                    int flags = 0;

                    if (keyOption.hasFlag6()
                            && (size <= config.getMd5MaxSize())
                            && TextUtils.isEmpty(appSession.getApkInfo().getPackageName())) {
                        flags |= 0x10;
                    }

                    if (keyOption.hasFlag1() && TextUtils.isEmpty(appSession.getApkInfo().getClassName())) {
                        flags |= 0x20;
                    }

                    if (keyOption.hasFlag1() && TextUtils.isEmpty(appSession.getApkInfo().getResourcePath())) {
                        flags |= 0x40;
                    }

                    if (keyOption.hasFlag2() && TextUtils.isEmpty(appSession.getApkInfo().getInstaller())) {
                        flags |= 0x80;
                    }

                    if (keyOption.hasFlag2() && TextUtils.isEmpty(appSession.getApkInfo().getDexPath())) {
                        flags |= 0x100;
                    }

                    // This call runs even when flags is 0. Its success is judged afterwards by the
                    // class and resource check, not by its return value.
                    PackageScanner.computeFileHashes(appSession, flags, true);
                }
            }

            if (extracted) {
                // A cloud scan needs the class or resource value
                extracted = !TextUtils.isEmpty(appSession.getApkInfo().getClassName())
                        || !TextUtils.isEmpty(appSession.getApkInfo().getResourcePath());
            }
        }

        if (durationMs != null) {
            durationMs.set((System.nanoTime() - startNs) / 1_000_000L);
        }

        // State 0 plus load mode 3 record that the session could not be prepared.
        if (!extracted) {
            TimedRecord uncheckedCache = new TimedRecord();
            uncheckedCache.setState(0);
            appSession.setCache(uncheckedCache);
            appSession.getLoadTask().setMode(3);
            return false;
        }

        if (engine != null) {
            TimedRecord cloudCache = engine.findCloudCache(appSession);
            boolean whiteCloud = false;

            if (cloudCache != null) {
                int state = cloudCache.getState();
                // Only cloud states 3 and 10 short-circuit the scan. Any other state, or no entry
                // at all, falls through to true.
                if (state == 3 || state == 10) {
                    whiteCloud = true;
                }
            }

            if (whiteCloud) {
                // The new record copies only the token and timestamp, and is always stored with
                // state 10 whether the cloud state was 3 or 10.
                TimedRecord cache = new TimedRecord();
                cache.setToken(cloudCache.getToken());
                cache.setTimestamp(cloudCache.getTimestamp());
                cache.setState(10);

                appSession.setCache(cache);
                appSession.getLoadTask().setMode(8);
                appSession.getLoadTask().setPaused(true);

                // Storing the entry before scheduling the flush lets the flush include this
                // session.
                engine.storeEntry(appSession);

                ScanCache.scheduleFlush(engine, 4);
                appSession.getApkInfo().getApkPath();
                return false;
            }
        }

        return true;
    }
}
