/*
 * Base for app sources that build a ScanTarget for an installed app, either from a package name
 * looked up through PackageUtil or from a PackageInfo already in hand. At construction it reads
 * whether the "av" module's config asks for extra package info.
 */
package com.sec.engine.search;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.config.ChainedConfig;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.config3.EngineConfig;
import com.sec.engine.apkscan.ScanTarget;
import com.sec.engine.util.PackageUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseSource {
    /**
     * PackageInfo query flags for lookups: PackageUtil.infoFlags when extra-output mode flag 1 is
     * set, else 0, and also left at 0 when the av module is not a ScanManager.
     */
    public int flags;

    public BaseSource() {
        AppContext appContext = SdkRegistry.getModule("av");
        if (appContext instanceof ScanManager) {
            ChainedConfig config = ((ScanManager) appContext).getConfig();
            if (new EngineConfig(config).getExtraOutput().hasModeFlag(1)) {
                this.flags = PackageUtil.infoFlags;
            } else {
                this.flags = 0;
            }
        }
    }

    /**
     * Looks up the package whose name is passed as apkPath, using this source's flags. With no
     * context or an empty name the entry gets no PackageInfo and so no apk path, yet it is still
     * marked cached and installed.
     */
    public final ScanTarget buildEntry(Context context, String apkPath, int filterFlags) {
        ScanTarget item = new ScanTarget(context);
        AtomicBoolean atomicBoolean = new AtomicBoolean(true);
        item.setPackageName(apkPath);
        item.setPackageInfo(context == null || (TextUtils.isEmpty(apkPath) && TextUtils.isEmpty(null)) || !atomicBoolean.get() || TextUtils.isEmpty(apkPath) ? null : PackageUtil.getPackageInfo(context, apkPath, this.flags));
        item.setCached(true);
        item.setInstalled(atomicBoolean.get());
        if (item.getPackageInfo() != null) {
            item.setApkPath(item.getPackageInfo().applicationInfo.publicSourceDir);
        }
        if (filterFlags > 0) {
            item.setFlags(filterFlags);
        }
        return item;
    }

    public final int getFlags() {
        return this.flags;
    }

    /**
     * Needs a non-null packageInfo with applicationInfo set, since both are read without checks.
     */
    public static ScanTarget buildEntryFromInfo(Context context, PackageInfo packageInfo, int filterFlags) {
        ScanTarget item = new ScanTarget(context);
        item.setApkPath(packageInfo.applicationInfo.publicSourceDir);
        item.setPackageInfo(packageInfo);
        item.setInstalled(true);
        item.setCached(true);
        item.setPackageName(packageInfo.packageName);
        if (filterFlags > 0) {
            item.setFlags(filterFlags);
        }
        return item;
    }
}
