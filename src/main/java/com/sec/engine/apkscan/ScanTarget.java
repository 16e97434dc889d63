/*
 * Mutable holder of one PackageScanner run: the caller supplies a context, package name or APK
 * path, and the scanner fills in PackageInfo, installed and cached state. The scanner writes the
 * public fields directly as well as through the setters.
 */
package com.sec.engine.apkscan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sec.engine.core.SdkContext;

public final class ScanTarget {
    public String packageName;
    public PackageInfo packageInfo;
    public boolean installed;
    public int flags;
    public boolean cached;
    public Context context;
    public String apkPath;

    /**
     * A null context falls back to the SdkContext singleton; if that is null too, the scanner
     * returns false.
     */
    public ScanTarget(final Context context) {
        this.context = context;
        if (context == null) {
            this.context = SdkContext.getInstance();
        }
    }

    /**
     * Lookup by name happens only when a name is given and neither a PackageInfo nor an APK path
     * is set, so an explicit path always takes precedence.
     */
    public final boolean needsResolve() {
        return !TextUtils.isEmpty(this.packageName) && this.packageInfo == null && TextUtils.isEmpty(this.apkPath);
    }

    public final String getApkPath() {
        return this.apkPath;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final PackageInfo getPackageInfo() {
        return this.packageInfo;
    }

    public final boolean isInstalled() {
        return this.installed;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final boolean isCached() {
        return this.cached;
    }

    public final void setApkPath(final String apkPath) {
        this.apkPath = apkPath;
    }

    public final void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public final void setPackageInfo(final PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public final void setCached(final boolean cached) {
        this.cached = cached;
    }

    public final void setInstalled(final boolean installed) {
        this.installed = installed;
    }

    public final void setFlags(final int flags) {
        this.flags = flags;
    }
}
