/*
 * Fills an AppSession's ApkInfo from a ScanTarget in two phases. scanPackageWithFlags finds the
 * APK path and a PackageInfo (installed or parsed from the archive) and copies label, installer,
 * times, version, split data, status and signatures into ApkInfo. computeFileHashes then derives
 * the file hash, manifest and signature digests and, through computeCertMd5, a certificate string.
 * Each step is gated by a bit of the requested flags and runs only while that bit is clear in the
 * done mask kept through setTargetSdkVersion; most steps also need their target field to be empty.
 * The requested bits are ORed into that mask afterwards, and the session's load task is told
 * whether anything changed.
 */
package com.sec.engine.apkscan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.sec.engine.scan2.ScanManager;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.app.info.ApkInfo;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.RuntimeFlags;
import com.sec.engine.scan.util.FileTypeUtils;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.security.AVLA;
import com.sec.engine.security.signature.CertificateSource;
import com.sec.engine.security.signature.JarSignatureReader;
import com.sec.engine.util.FileUtils;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;
import com.sec.engine.util.PackageUtil;
import com.sec.engine.util.hash.HashEncoder;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public final class PackageScanner {

    /**
     * Runs the package phase with mask 15, which covers the bits 1, 2 and 8 tested there; none of
     * the hash bits (16 and above) are included.
     */
    public static boolean scanPackage(final ScanTarget target, final AppSession session) {
        return scanPackageWithFlags(target, session, 15);
    }

    /**
     * Returns true only if a field was newly filled. It returns false with no side effects when
     * target, session or context is null, or when no APK path can be found. markDirty receives
     * this result ORed with a cache hit, but the cache hit is not returned.
     */
    public static boolean scanPackageWithFlags(final ScanTarget target, final AppSession session, final int flags) {
        boolean changed = false;
        if (target != null && session != null && target.context != null) {
            // With only a package name given, the package is looked up with the compat flags of
            // the "av" module; if those flags include the signature flags, the target is marked
            // cached.
            if (target.needsResolve()) {
                int compatFlags = getCompatFlags(true);
                target.packageInfo = PackageUtil.getPackageInfoQuiet(target.context, target.packageName, compatFlags);
                target.setCached(hasSourceFlag(compatFlags));
            }

            CacheManager cache = null;
            String path;
            // An explicit apkPath takes precedence; otherwise an installed target uses its
            // sourceDir, and anything else leaves no path.
            if (!TextUtils.isEmpty(target.apkPath)) {
                path = target.apkPath;
            } else if (target.installed) {
                PackageInfo targetInfo = target.packageInfo;
                if (targetInfo != null) {
                    path = targetInfo.applicationInfo.sourceDir;
                } else {
                    path = null;
                }
            } else {
                path = null;
            }

            if (TextUtils.isEmpty(path)) {
                return false;
            }

            ApkInfo apkInfo = session.getApkInfo();
            apkInfo.setApkPath(path);
            apkInfo.getResolvedPath();
            AppContext module = SdkRegistry.getModule("av");
            if (module instanceof ScanManager) {
                cache = ((ScanManager) module).getResultCache();
            }

            // Only a checkCache result of exactly 2 counts as a hit; without a ScanManager under
            // "av" the value -1 makes this false.
            boolean cacheHit = (cache != null ? cache.checkCache(session) : -1) == 2;

            if (target.packageInfo == null) {
                // A non-empty shared user id means the certificate string is already known, so the
                // re-query with compat flags below is skipped.
                boolean hasCertMd5 = !TextUtils.isEmpty(session.getApkInfo().getSharedUserId());
                if (!TextUtils.isEmpty(path)) {
                    Context context = target.context;
                    PackageInfo archiveInfo = PackageUtil.getArchiveInfo(context, path, 0);
                    if (archiveInfo != null) {
                        PackageInfo installedInfo = PackageUtil.getPackageInfoQuiet(context, archiveInfo.packageName, 0);
                        // The archive counts as installed when it is the APK the system has installed.
                        boolean isInstalled;
                        // Example: if the archive at path declares a package whose installed
                        // publicSourceDir equals path, the installed PackageInfo is used instead
                        // of the archive parse.
                        if (installedInfo != null && path.equals(installedInfo.applicationInfo.publicSourceDir)) {
                            isInstalled = true;
                        } else {
                            isInstalled = false;
                        }

                        if (!hasCertMd5) {
                            boolean noCertificates = PackageUtil.isEmptyString(AVLA.getInstance().checkCertificates(path));
                            // Compat flags are requested only for an installed archive or when
                            // checkCertificates returns an empty string; otherwise they are 0 and
                            // no re-query happens.
                            int compatFlags = getCompatFlags(isInstalled || noCertificates);
                            if (hasSourceFlag(compatFlags)) {
                                target.setCached(true);
                                if (isInstalled) {
                                    installedInfo = PackageUtil.getPackageInfoQuiet(context, archiveInfo.packageName, compatFlags);
                                } else {
                                    // If reparsing with the compat flags fails, the first archive
                                    // parse is kept, so archiveInfo stays non-null for the package
                                    // name below.
                                    PackageInfo reparsedInfo = PackageUtil.getArchiveInfo(context, path, compatFlags);
                                    if (reparsedInfo != null) {
                                        archiveInfo = reparsedInfo;
                                    }
                                }
                            }
                        }

                        target.packageInfo = !isInstalled ? archiveInfo : installedInfo;
                        target.installed = isInstalled;
                        target.packageName = archiveInfo.packageName;
                    }
                }
            }

            session.getLoadTask().setHasPackageInfo(target.packageInfo != null);
            // The data dir is filled from the package name only when it is empty and the name is
            // not.
            if (isMissingFrom(apkInfo.getDataDir(), target.packageName)) {
                apkInfo.setDataDir(target.packageName);
            }

            // The installed state decides the later installer, bit 8, split, and status steps,
            // which all require isSystemApp.
            apkInfo.setSystemApp(target.isInstalled());
            session.getTaskState().setFlagged(target.isCached());

            Context context = target.context;
            ApkInfo info = session.getApkInfo();
            PackageInfo packageInfo = target.packageInfo;
            // All field filling below needs both a PackageInfo and a data dir; without them the
            // done mask is left unchanged, so every step stays pending for a later call.
            if (packageInfo != null && !TextUtils.isEmpty(info.getDataDir())) {
                String dataDir = info.getDataDir();
                boolean installerFound;
                // Bit 2: for installed apps, the installer package name of the data dir is stored
                // with setPublicKey.
                if (isFlagSetAndEmpty(flags, 2, info.getTargetSdkVersion(), info.getPublicKey()) && info.isSystemApp()) {
                    info.setPublicKey(PackageUtil.getInstallerPackageName(context, dataDir));
                    if (!TextUtils.isEmpty(info.getPublicKey())) {
                        installerFound = true;
                    } else {
                        installerFound = false;
                    }
                } else {
                    installerFound = false;
                }

                boolean labelFound;
                if (isFlagSetAndEmpty(flags, 1, info.getTargetSdkVersion(), info.getVersionName())) {
                    // Both source dirs are pointed at the ApkInfo path before the label is loaded;
                    // the label is stored with setVersionName.
                    packageInfo.applicationInfo.sourceDir = info.getApkPath();
                    packageInfo.applicationInfo.publicSourceDir = info.getApkPath();
                    info.setVersionName(PackageUtil.getAppLabel(context, packageInfo.applicationInfo));
                    if (!TextUtils.isEmpty(info.getVersionName())) {
                        labelFound = true;
                    } else {
                        labelFound = false;
                    }
                } else {
                    labelFound = false;
                }

                boolean labelOrInstallerFound = labelFound | installerFound;
                // Bit 8 has no emptiness test; the install time is copied only while the stored
                // time is 0 and firstInstallTime is not.
                if (isFlagAdded(flags, 8, info.getTargetSdkVersion()) && info.isSystemApp()) {
                    long firstInstallTime;
                    if (info.getInstallTime() == 0L && (firstInstallTime = packageInfo.firstInstallTime) != 0L) {
                        info.setInstallTime(firstInstallTime);
                        changed = true;
                    } else {
                        changed = false;
                    }

                    if (TextUtils.isEmpty(info.getNativeLibDir())) {
                        String name = info.getDataDir();
                        String publicSourceDir = packageInfo.applicationInfo.publicSourceDir;
                        long lastUpdateTime = packageInfo.lastUpdateTime;
                        StringBuilder builder = new StringBuilder();
                        builder.append(name);
                        builder.append(':');
                        if (!TextUtils.isEmpty(publicSourceDir)) {
                            builder.append(publicSourceDir);
                        }

                        // The gsi input is "dataDir:publicSourceDir". The second colon-separated
                        // field of its result is kept, then '|' and lastUpdateTime in hex are
                        // appended. Example: result "a:b:c" with lastUpdateTime 255 gives "b|ff";
                        // an empty result or one without a colon gives "|ff".
                        String sourceInfo = AVLA.getInstance().gsi(builder.toString());
                        builder.delete(0, builder.length());
                        if (!TextUtils.isEmpty(sourceInfo)) {
                            String[] parts = sourceInfo.split(":");
                            if (parts.length > 1) {
                                builder.append(parts[1]);
                            }
                        }

                        info.setNativeLibDir(builder.append('|').append(Long.toHexString(lastUpdateTime)).toString());
                        changed = true;
                    }
                }

                // Label and installer results count only here, so bit 8 assigning changed earlier
                // cannot erase them.
                changed |= labelOrInstallerFound;
                if (info.isSystemApp()) {
                    info.setRequestedPermissions(packageInfo.applicationInfo.splitSourceDirs);
                    // Above SDK 26 the granted list gets splitNames; on older versions both lists
                    // get splitSourceDirs.
                    if (Build.VERSION.SDK_INT > 26) {
                        info.setGrantedPermissions(packageInfo.applicationInfo.splitNames);
                    } else {
                        info.setGrantedPermissions(packageInfo.applicationInfo.splitSourceDirs);
                    }
                }

                if (isMissingFrom(info.getProcessName(), packageInfo.versionName)) {
                    info.setProcessName(packageInfo.versionName);
                    changed = true;
                }

                // A stored update time of 0 is replaced by a non-zero versionCode, widened to
                // long.
                if (info.getUpdateTime() == 0L) {
                    int versionCode = packageInfo.versionCode;
                    if (versionCode != 0) {
                        info.setUpdateTime((long) versionCode);
                        changed = true;
                    }
                }

                int status;
                // Non-installed apps get -1, so a stored status of -1 is replaced only for
                // installed apps.
                if (!info.isSystemApp()) {
                    status = -1;
                } else {
                    status = FileTypeUtils.toStatus(true, PackageUtil.isSystemApp(packageInfo, RuntimeFlags.isEnabled()));
                }

                if (info.getStatus() == -1 && status != -1) {
                    info.setStatus(status);
                    changed = true;
                }

                // Signatures are filled only when none are stored, and this does not count as a
                // change.
                if (info.getSignatures() == null || info.getSignatures().length == 0) {
                    info.setSignatures(PackageUtil.getSignatures(packageInfo));
                }

                // Records every requested bit as done, including bits whose step found nothing, so
                // those steps are not retried.
                info.setTargetSdkVersion(info.getTargetSdkVersion() | flags);
            }

            boolean reportedChange = cacheHit | changed;
            session.getLoadTask().markDirty(reportedChange);
        }
        return changed;
    }

    /**
     * Returns whether any hash field was filled or the debuggable check ran; it returns false
     * untouched for a null session or an empty APK path. An IOException or RuntimeException in the
     * reader steps skips the remaining steps and is logged only when logErrors is set. The
     * requested bits are still recorded as done.
     */
    public static boolean computeFileHashes(final AppSession session, final int flags, final boolean logErrors) {
        boolean debuggableChecked = false;
        if (session != null && !TextUtils.isEmpty(session.getApkInfo().getApkPath())) {
            ApkInfo info = session.getApkInfo();
            boolean changed;
            // Bit 16: the file hash is uppercased with Locale.US, so the result does not depend on
            // the default locale.
            if (!isFlagSetAndEmpty(flags, 16, info.getTargetSdkVersion(), info.getPackageName())) {
                changed = false;
            } else {
                String hash = HashEncoder.computeHash(info.getApkPath());
                info.setPackageName(!TextUtils.isEmpty(hash) ? hash.toUpperCase(Locale.US) : hash);
                changed = !TextUtils.isEmpty(info.getPackageName());
                if (logErrors && !changed) {
                    Logger.logDebugf("AIET", "NEW AMD error! path:%s", new Object[]{info.getApkPath()});
                }
            }

            // The jar reader is opened lazily and shared by the hash steps below.
            AtomicReference reference = new AtomicReference();
            try {
                boolean fshFound;
                if (!isFlagSetAndEmpty(flags, 32, info.getTargetSdkVersion(), info.getClassName())) {
                    fshFound = false;
                } else {
                    if (reference.get() == null) {
                        reference.set(new JarSignatureReader(info.getApkPath()));
                    }
                    info.setClassName(((JarSignatureReader) reference.get()).getManifestText());
                    fshFound = !TextUtils.isEmpty(info.getClassName());
                    if (logErrors && !fshFound) {
                        Logger.logWarnf("AIET", "FSH error! path:%s", new Object[]{info.getApkPath()});
                    }
                }
                changed |= fshFound;

                boolean skshFound;
                if (!isFlagSetAndEmpty(flags, 128, info.getTargetSdkVersion(), info.getInstaller())) {
                    skshFound = false;
                } else {
                    if (reference.get() == null) {
                        reference.set(new JarSignatureReader(info.getApkPath()));
                    }
                    info.setInstaller(((JarSignatureReader) reference.get()).getSignatureHash());
                    skshFound = !TextUtils.isEmpty(info.getInstaller());
                    if (logErrors && !skshFound) {
                        Logger.logWarnf("AIET", "SKSH error! path:%s", new Object[]{info.getApkPath()});
                    }
                }
                changed |= skshFound;

                boolean newFshFound;
                // Bits 64 and 256 read the APK through AVLA by path and do not use the reader.
                if (!isFlagSetAndEmpty(flags, 64, info.getTargetSdkVersion(), info.getResourcePath())) {
                    newFshFound = false;
                } else {
                    String path = info.getApkPath();
                    info.setResourcePath(AVLA.getInstance().signBlockHash(path));
                    newFshFound = !TextUtils.isEmpty(info.getResourcePath());
                    if (logErrors && !newFshFound) {
                        Logger.logDebugf("AIET", "NEW FSH error! path:%s", new Object[]{info.getApkPath()});
                    }
                }
                changed |= newFshFound;

                boolean newSkshFound;
                if (!isFlagSetAndEmpty(flags, 256, info.getTargetSdkVersion(), info.getDexPath())) {
                    newSkshFound = false;
                } else {
                    String path = info.getApkPath();
                    info.setDexPath(AVLA.getInstance().keySetHash(path));
                    newSkshFound = !TextUtils.isEmpty(info.getDexPath());
                    if (logErrors && !newSkshFound) {
                        Logger.logDebugf("AIET", "NEW SKSH error! path:%s", new Object[]{info.getApkPath()});
                    }
                }
                changed |= newSkshFound;

                // The reader is null here unless bit 32 or 128 ran; it is passed to computeCertMd5
                // as it stands.
                boolean certFound = computeCertMd5(session, flags, (JarSignatureReader) reference.get(), logErrors);
                changed = certFound | changed;
            } catch (IOException e) {
                if (logErrors) {
                    Logger.logDebugWithThrowable("AIET", "getJarFileInfo There is some problem in the scanning file.", e);
                }
            } catch (RuntimeException e) {
                if (logErrors) {
                    Logger.logDebugWithThrowable("AIET", "getJarFileInfo There is some problem in the scanning file.", e);
                }
            } finally {
                // Closes the shared reader whether the steps finished or threw.
                IOUtils.closeQuietly((Closeable) reference.get());
            }

            // Bit 1024 runs only for an existing installed APK and counts as a change even when
            // hasHapFile returns false.
            if (isFlagAdded(flags, 1024, info.getTargetSdkVersion()) && info.isSystemApp() && FileUtils.fileExists(info.getApkPath())) {
                info.setDebuggable(FileTypeUtils.hasHapFile(info.getApkPath()));
                debuggableChecked = true;
            }

            boolean result = changed | debuggableChecked;
            int doneFlags = flags | session.getApkInfo().getTargetSdkVersion();
            session.getApkInfo().setTargetSdkVersion(doneFlags);
            session.getLoadTask().markDirty(result);
            return result;
        }
        return false;
    }

    /**
     * Bit 512: fills the shared user id with a certificate string, only when the load task has
     * certificates enabled. The done mask is left to the caller. Returns whether the field is
     * non-empty afterwards, including after an exception.
     */
    public static boolean computeCertMd5(final AppSession session, final int flags, final JarSignatureReader reader, final boolean logErrors) {
        ApkInfo info = session.getApkInfo();
        if (!isFlagSetAndEmpty(flags, 512, info.getTargetSdkVersion(), info.getSharedUserId())) {
            return false;
        }

        if (!session.getLoadTask().isCertEnabled()) {
            return false;
        }

        String path = info.getApkPath();
        CertificateSource source = new CertificateSource(path, reader);
        try {
            boolean fullParse = session.getTaskState().isFullParse();
            String signature = PackageUtil.getSignatureString(fullParse, info.getSignatures(), path, source);
            // If the quick parse yields an empty string, the signatures are reloaded from the
            // archive with SIGNATURE_FLAGS and the string is rebuilt with a full parse.
            if (!fullParse && PackageUtil.isEmptyString(signature)) {
                // Reload the signatures from the archive and retry with a full parse.
                if (info != null) {
                    SdkContext context = SdkContext.getInstance();
                    if (context != null) {
                        info.setSignatures(PackageUtil.getSignatures(PackageUtil.getArchiveInfo(context, info.getApkPath(), PackageUtil.SIGNATURE_FLAGS)));
                    }
                }
                signature = PackageUtil.getSignatureString(true, info.getSignatures(), path, source);
            }
            info.setSharedUserId(PackageUtil.filterCenError(signature));
        } catch (Exception e) {
            // Exceptions are logged whatever logErrors says, and the META-INF handle is closed in
            // every case.
            Logger.logWarnWithDetail("AIET", "extractCertMD5 meets Exception", e);
        } finally {
            source.closeMetaInf();
        }

        boolean found = !TextUtils.isEmpty(info.getSharedUserId());
        if (logErrors && !found) {
            Logger.logDebugf("AIET", "NEW CMD5 error! path:%s", new Object[]{info.getApkPath()});
        }
        return found;
    }

    /**
     * Example: requested 6, flag 2, done 0 and an empty value gives true; with done 2 or a
     * non-empty value, it gives false.
     */
    public static boolean isFlagSetAndEmpty(int requested, int flag, int done, String value) {
        return isFlagAdded(requested, flag, done) && TextUtils.isEmpty(value);
    }

    public static boolean isMissingFrom(String current, String candidate) {
        return TextUtils.isEmpty(current) && !TextUtils.isEmpty(candidate);
    }

    public static boolean hasSourceFlag(int flags) {
        // True when the flags share any bit with PackageUtil.SIGNATURE_FLAGS.
        return (flags & PackageUtil.SIGNATURE_FLAGS) != 0;
    }

    /**
     * Returns the ScanManager status as package flags only when enabled and an "av" ScanManager is
     * registered; otherwise 0.
     */
    public static int getCompatFlags(boolean enabled) {
        AppContext module = SdkRegistry.getModule("av");
        if (module instanceof ScanManager && enabled) {
            return ((ScanManager) module).getStatus();
        }
        return 0;
    }

    /**
     * Example: requested 9 and flag 8 with done 1 gives true; with done 9 it gives false.
     */
    public static boolean isFlagAdded(int requested, int flag, int done) {
        return (requested & flag) != 0 && (done & flag) == 0;
    }
}
