/*
 * Runs a background pass over app targets that fills missing per-file values and hands the merged
 * ApkInfo results to ScanCache. submit starts a ScanRunnable on a named thread. The runnable
 * collects targets from the AppSource only when it runs, then dispatches on its mode to
 * scanUnscanned or scanFiles, and finally schedules a cache flush. Both scan methods share one
 * shape. They skip targets with an empty path or a length over the limit, build a session through
 * PackageScanner.scanPackage and compute only the values still missing. They merge each result
 * through the dispatcher's CacheManager, then add all results to ScanCache in one batch.
 */
package com.sec.engine.scan.util;

import android.text.TextUtils;

import com.sec.engine.core.SdkGlobals;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.apkscan.PackageScanner;
import com.sec.engine.apkscan.ScanTarget;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.app.info.ApkInfo;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.e.a.skip.SigVersionProvider;
import com.sec.engine.search.AppSource;
import com.sec.engine.scan3.ScanCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ScanDispatcher {

    public final CacheManager engine;

    /**
     * The engine may be null; submit then refuses every request.
     */
    public ScanDispatcher(CacheManager engine) {
        this.engine = engine;
    }

    /**
     * Submit a scan request.
     *
     * @param source  app source provider
     * @param timeout maximum file size in bytes; negative means no limit
     * @return true if submitted
     */
    public final boolean submit(AppSource source, long timeout) {
        // A true return means only that the thread was started, not that the scan finished or
        // found anything.
        if (engine == null || source == null) {
            return false;
        }

        String threadName = "thread1";
        ScanRunnable runnable = new ScanRunnable(source, timeout);
        // The thread receives a SigVersionProvider built from the device id alongside the
        // runnable.
        ThreadUtils.start2(threadName, runnable, new SigVersionProvider(SdkGlobals.getDeviceId()));
        return true;
    }

    /**
     * Runnable bound to the outer dispatcher and a job + size limit.
     */
    public final class ScanRunnable implements Runnable {

        public final AppSource job;
        public final long timeout;
        /**
         * The constructor always sets mode to 1 and the field is final, so run takes the
         * scanUnscanned branch.
         */
        public final int mode;

        public ScanRunnable(AppSource job, long timeout) {
            this.job = job;
            this.timeout = timeout;
            this.mode = 1;
        }

        @Override
        public final void run() {
            if (mode == 1) {
                scanUnscanned(ScanDispatcher.this, job.collect(), timeout);
            } else if (mode == 3) {
                scanFiles(ScanDispatcher.this, job.collect(), timeout);
            }

            // A flush is scheduled after every run, even when the scan method returned false
            // early.
            ScanCache.scheduleFlush(getEngine(ScanDispatcher.this), 4);
        }
    }

    /**
     * A static accessor that the inner runnable uses to reach the dispatcher's engine.
     */
    public static CacheManager getEngine(ScanDispatcher dispatcher) {
        return dispatcher.engine;
    }

    /**
     * Computes the missing class, installer, resource and dex values of each
     * target within the size limit and caches the merged results.
     */
    public static boolean scanFiles(
            ScanDispatcher dispatcher,
            List targets,
            long timeout
    ) {
        CacheManager engine = dispatcher.engine;

        if (engine == null) {
            return false;
        }

        if (targets == null) {
            return false;
        }

        ArrayList<ApkInfo> collected = new ArrayList<>();

        // Targets is a raw List, and each element must be a ScanTarget for the cast to succeed.
        for (Object obj : targets) {
            ScanTarget sd = (ScanTarget) obj;

            if (TextUtils.isEmpty(sd.getApkPath())) {
                sd.getPackageName();
                continue;
            }

            // File.length returns 0 for a missing file, so such a target passes the size check and
            // reaches scanPackage. For example, a limit of 10,000,000 skips a 12,000,000-byte apk,
            // while a negative limit skips nothing.
            long len = new File(sd.getApkPath()).length();

            if (timeout >= 0 && len > timeout) {
                continue;
            }

            AppSession session = new AppSession();

            boolean ok = PackageScanner.scanPackage(sd, session);

            if (ok) {
                // One bit is set per empty value, using the same bits CloudScanner uses. For
                // example, an empty class name and an empty dex path give 0x20 | 0x100 = 0x120.
                int flags = 0;

                if (TextUtils.isEmpty(session.getApkInfo().getClassName())) {
                    flags |= 0x20;
                }

                if (TextUtils.isEmpty(session.getApkInfo().getInstaller())) {
                    flags |= 0x80;
                }

                if (TextUtils.isEmpty(session.getApkInfo().getResourcePath())) {
                    flags |= 0x40;
                }

                if (TextUtils.isEmpty(session.getApkInfo().getDexPath())) {
                    flags |= 0x100;
                }

                // A target whose four values are already present is neither hashed nor merged.
                if (flags != 0) {
                    boolean ok2 = PackageScanner.computeFileHashes(session, flags, false);
                    if (ok2) {
                        session.getApkInfo().getDataDir();
                        session.getApkInfo().getClassName();
                        session.getApkInfo().getInstaller();
                        session.getApkInfo().getResourcePath();
                        session.getApkInfo().getDexPath();

                        // mergeAppInfo receives the same flags that chose which values were
                        // computed. A null result is dropped.
                        ApkInfo apkInfo = engine.mergeAppInfo(session, flags);
                        if (apkInfo != null) {
                            collected.add(apkInfo);
                        }
                    }
                }
            }
        }

        // Results are added and flushed once per pass, and only when something was merged. The
        // method still returns true when nothing was collected.
        if (!collected.isEmpty()) {
            ScanCache.addToCache(collected);
            ScanCache.scheduleFlush(engine, 4);
        }

        return true;
    }

    /**
     * Scan only entries that don't yet have packageName set.
     * Similar to scanFiles, but checks if packageName already present.
     */
    public static boolean scanUnscanned(
            ScanDispatcher dispatcher,
            List targets,
            long timeout
    ) {
        CacheManager engine = dispatcher.engine;

        if (engine == null) {
            return false;
        }

        if (targets == null) {
            return false;
        }

        ArrayList<ApkInfo> collected = new ArrayList<>();

        for (Object obj : targets) {
            ScanTarget sd = (ScanTarget) obj;

            if (TextUtils.isEmpty(sd.getApkPath())) {
                sd.getPackageName();
                continue;
            }

            long len = new File(sd.getApkPath()).length();
            if (timeout >= 0 && len > timeout) {
                sd.getPackageName();
                continue;
            }

            AppSession session = new AppSession();

            boolean ok = PackageScanner.scanPackage(sd, session);

            // Only sessions whose package name is still empty after scanPackage are processed
            // further.
            if (ok && TextUtils.isEmpty(session.getApkInfo().getPackageName())) {
                // 16 is bit 0x10, the same bit CloudScanner sets when the package name is empty.
                int flags = 16;

                boolean ok2 = PackageScanner.computeFileHashes(session, flags, false);
                // When hashing fails, nothing is merged or collected for that target.
                if (!ok2) {
                    session.getApkInfo().getDataDir();
                } else {
                    session.getApkInfo().getDataDir();
                    session.getApkInfo().getPackageName();

                    ApkInfo apkInfo = engine.mergeAppInfo(session, flags);
                    if (apkInfo != null) {
                        collected.add(apkInfo);
                    }
                }
            }
        }

        if (!collected.isEmpty()) {
            ScanCache.addToCache(collected);
            ScanCache.scheduleFlush(engine, 4);
        }

        return true;
    }

}
