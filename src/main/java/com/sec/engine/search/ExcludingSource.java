/*
 * Lists installed non-system apps whose package names are not among those of a given list of scan
 * targets, so a caller can add only the apps it has not already collected.
 */
package com.sec.engine.search;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sec.engine.app.info.RuntimeFlags;
import com.sec.engine.apkscan.ScanTarget;
import com.sec.engine.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class ExcludingSource extends BaseSource implements AppSource {
    public final Context context;
    public final HashSet<String> excludedNames;

    /**
     * Entries with an empty package name are ignored. A null or empty list leaves the exclusion
     * set empty, so nothing is excluded.
     */
    public ExcludingSource(Context context, List<ScanTarget> collected) {
        this.context = context;
        this.excludedNames = new HashSet<String>();
        if (collected != null && !collected.isEmpty()) {
            for (ScanTarget entry : collected) {
                if (!TextUtils.isEmpty(entry.getPackageName())) {
                    this.excludedNames.add(entry.getPackageName());
                }
            }
        }
    }

    @Override
    public final void setStopped(boolean stopped) {
    }

    @Override
    public final List<ScanTarget> collect() {
        // Queries with flags 0 rather than getFlags(), so the extra-output setting does not apply
        // here.
        List<PackageInfo> packages = PackageUtil.getInstalledPackages(context, 0);
        ArrayList<ScanTarget> results = new ArrayList<>();
        for (PackageInfo pkgInfo : packages) {
            // System apps are always left out here; unlike InstalledPackageSource, there is no
            // option to keep them.
            if (PackageUtil.isSystemApp(pkgInfo, RuntimeFlags.isEnabled())) {
                continue;
            }
            boolean excluded;
            String pkgName = pkgInfo.packageName;
            if (excludedNames != null && !excludedNames.isEmpty()) {
                excluded = excludedNames.contains(pkgName);
            } else {
                excluded = false;
            }
            if (!excluded) {
                // Passing filterFlags 0 leaves the entries' own flags unset.
                results.add(BaseSource.buildEntryFromInfo(context, pkgInfo, 0));
            }
        }
        return results;
    }

    @Override
    public final void scan(SearchListener listener) {
    }
}
