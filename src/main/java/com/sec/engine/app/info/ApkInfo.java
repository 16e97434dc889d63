/*
 * Holds the package, path, signing and install details of one APK, filled mostly through plain
 * setters by its callers. The one derived value is the resolved path: getResolvedPath computes it
 * on first need by loading file info for apkPath, and that load also refreshes apkSize,
 * lastModified and verified from the same result. matchesFile and matchesFileStat later compare
 * the stored path, size and modification time against a file on disk or against a stat the caller
 * supplies. Only the resolved-path methods and the verified accessors are synchronized; every
 * other accessor reads or writes its field without a lock.
 */
package com.sec.engine.app.info;

import android.content.pm.Signature;
import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.scan3.ScanFileUtils;

import java.io.File;

public final class ApkInfo {
    public String packageName;
    public String apkPath;
    public String versionName;
    public String dataDir;
    public boolean systemApp;
    public long installTime;
    public String nativeLibDir;
    public String processName;
    public long updateTime;
    public String sharedUserId;
    public String publicKey;
    public String className;
    /**
     * Set by setApkSize or overwritten during path resolution, with 0 when the loaded entry is
     * null. Both match methods compare it exactly with the file length, as they do lastModified
     * with the modification time.
     */
    public long apkSize;
    public String installer;
    public String resourcePath;
    public String dexPath;
    public boolean debuggable;
    public int targetSdkVersion;
    public Signature[] signatures;
    public String[] requestedPermissions;
    public String[] grantedPermissions;
    public long lastModified;
    /**
     * Written from LoadResult.isCached during resolution or by setVerified, and read and written
     * under the object's lock through isVerified and setVerified.
     */
    public boolean verified;
    /**
     * -1 until setStatus is called. isInstalled treats only the value 1 as installed, so -1, 0 or
     * any other code reads as not installed.
     */
    public int status = -1;
    /**
     * An empty or null value means not yet resolved, and getResolvedPath then triggers a load
     * instead of returning it.
     */
    public String resolvedPath;

    public ApkInfo() {
    }

    /**
     * A non-empty path given here is returned as is by getResolvedPath, so no file info is loaded
     * and apkSize, lastModified and verified keep whatever the setters give them.
     */
    public ApkInfo(String resolvedPath) {
        this.resolvedPath = resolvedPath;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getApkPath() {
        return this.apkPath;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final String getDataDir() {
        return this.dataDir;
    }

    public final int getStatus() {
        return this.status;
    }

    public final boolean isSystemApp() {
        return this.systemApp;
    }

    public final long getInstallTime() {
        return this.installTime;
    }

    public final String getNativeLibDir() {
        return this.nativeLibDir;
    }

    public final String getProcessName() {
        return this.processName;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final String getSharedUserId() {
        return this.sharedUserId;
    }

    public final String getPublicKey() {
        return this.publicKey;
    }

    public final String getClassName() {
        return this.className;
    }

    public final long getApkSize() {
        return this.apkSize;
    }

    public final String getInstaller() {
        return this.installer;
    }

    public final String getResourcePath() {
        return this.resourcePath;
    }

    public final String getDexPath() {
        return this.dexPath;
    }

    public final boolean isDebuggable() {
        return this.debuggable;
    }

    public final int getTargetSdkVersion() {
        return this.targetSdkVersion;
    }

    public final Signature[] getSignatures() {
        return this.signatures;
    }

    public final String[] getRequestedPermissions() {
        return this.requestedPermissions;
    }

    public final String[] getGrantedPermissions() {
        return this.grantedPermissions;
    }

    public final long getLastModified() {
        return this.lastModified;
    }

    /**
     * When the path is empty or null, the load runs while this lock is held. If the load fails,
     * null is returned and the field stays empty, so the next call tries again.
     */
    public final synchronized String getResolvedPath() {
        if (TextUtils.isEmpty(this.resolvedPath)) {
            return refreshResolvedFields();
        }
        return this.resolvedPath;
    }

    // Loads the file info for the APK path and hands it to the "av" module's result cache.
    private synchronized String refreshResolvedFields() {
        // A null result leaves every field unchanged and returns null to getResolvedPath.
        LoadResult loadResult = ScanFileUtils.getFileInfo(this.apkPath);
        if (loadResult == null) {
            return null;
        }

        // The four fields are taken from the same result, so the size and modification time always
        // belong to the key now held in resolvedPath.
        this.verified = loadResult.isCached();
        this.resolvedPath = loadResult.getKey();
        this.apkSize = loadResult.getSize();
        this.lastModified = loadResult.getModifiedTime();

        String str = this.resolvedPath;
        FileHashEntry fileHashEntry = loadResult.getInfo();

        // The hand-off is best effort. If no module is registered as "av", it is not a
        // ScanManager, or it has no result cache, the entry is not stored and the resolved path is
        // still returned.
        AppContext avModule = SdkRegistry.getModule("av");
        CacheManager resultCache = null;
        if (avModule instanceof ScanManager) {
            resultCache = ((ScanManager) avModule).getResultCache();
        }
        if (resultCache != null) {
            resultCache.putListener(str, fileHashEntry);
        }

        return this.resolvedPath;
    }

    public final boolean isInstalled() {
        return this.status == 1;
    }

    public final synchronized boolean isVerified() {
        return this.verified;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public final void setNativeLibDir(String nativeLibDir) {
        this.nativeLibDir = nativeLibDir;
    }

    public final void setProcessName(String processName) {
        this.processName = processName;
    }

    public final void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public final void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public final void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public final void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public final synchronized void setVerified(boolean flag) {
        this.verified = flag;
    }

    public final void setInstallTime(long value) {
        this.installTime = value;
    }

    public final void setTargetSdkVersion(int value) {
        this.targetSdkVersion = value;
    }

    public final void setSignatures(Signature[] signatures) {
        this.signatures = signatures;
    }

    public final void setGrantedPermissions(String[] permissions) {
        this.grantedPermissions = permissions;
    }

    public final void setRequestedPermissions(String[] permissions) {
        this.requestedPermissions = permissions;
    }

    public final void setSharedUserId(String sharedUserId) {
        this.sharedUserId = sharedUserId;
    }

    public final void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public final void setClassName(String className) {
        this.className = className;
    }

    public final void setInstaller(String installer) {
        this.installer = installer;
    }

    public final void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public final void setDexPath(String dexPath) {
        this.dexPath = dexPath;
    }

    /**
     * Compares the current on-disk size and modification time of otherPath with the stored values,
     * and requires the path strings to be equal exactly as given, with no normalisation. For
     * example, apkPath "/data/app/a.apk" with apkSize 2048 and lastModified 5000 matches only if
     * that exact string names an existing file of 2048 bytes last modified at 5000. An empty path
     * on either side or a missing file gives false.
     */
    public final boolean matchesFile(String otherPath) {
        if (TextUtils.isEmpty(this.apkPath) || TextUtils.isEmpty(otherPath)) {
            return false;
        }
        File file = new File(otherPath);
        if (!file.exists()) {
            return false;
        }
        long fileSize = file.length();
        long lastModifiedTime = file.lastModified();
        if (this.apkSize == fileSize && this.lastModified == lastModifiedTime && this.apkPath.equals(otherPath)) {
            return true;
        }
        return false;
    }

    /**
     * Same test as matchesFile, but the size and modification time come from the caller, so the
     * file system is not touched and a file that no longer exists can still match.
     */
    public final boolean matchesFileStat(String otherPath, long fileSize, long lastModifiedTime) {
        if (TextUtils.isEmpty(this.apkPath) || TextUtils.isEmpty(otherPath)) {
            return false;
        }
        if (this.apkSize == fileSize && this.lastModified == lastModifiedTime && this.apkPath.equals(otherPath)) {
            return true;
        }
        return false;
    }
}
