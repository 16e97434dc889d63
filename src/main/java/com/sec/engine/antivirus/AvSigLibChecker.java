/*
 * Decides, for the "av.siglib" entry of a version map, whether the bundled AV signature library
 * needs unpacking, and if so records which archive paths to update. execute takes the local
 * library version from the config's extra map under "av", or, when that map is null or empty, from
 * the first line of av/avl/conf/avllib.conf under the base directory. When a local version exists
 * and compareVersions returns zero or less, it fills needUpdates from listAvEntries, four fixed
 * paths and any extra list for "av.siglib", then returns false. In every other case it returns
 * true and leaves needUpdates alone.
 */
package com.sec.engine.antivirus;

import android.content.ContextWrapper;
import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.data.UnzipConfig;
import com.sec.engine.util.FileUtils;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.StringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AvSigLibChecker extends BaseChecker {

    @Override
    public final int getFlag() {
        return 1;
    }

    @Override
    public final boolean execute(AppContext secContext, Map<String, String> sdkVersions, UnzipConfig config, List<String> needUpdates) {
        if (secContext == null || config == null) {
            return false;
        }
        Map<String, String> targetSdkVer = config.getExtraMap();
        Map<String, List<String>> extraFileMap = config.getExtraLists();
        // sdkVersions is read before any null check, so it must be non-null; needUpdates must also
        // be non-null whenever the update branch below is taken.
        String avLibSdkVer = sdkVersions.get("av.siglib");
        if (!TextUtils.isEmpty(avLibSdkVer)) {
            String localAvLibSdkVer = null;
            if (targetSdkVer == null || targetSdkVer.isEmpty()) {
                String pkgPath = secContext.getBaseDir();
                if (!(TextUtils.isEmpty(pkgPath) || TextUtils.isEmpty("av/avl/conf/avllib.conf"))) {
                    localAvLibSdkVer = FileUtils.readFirstLine(new File(pkgPath, "av/avl/conf/avllib.conf").getAbsolutePath());
                }
            } else {
                localAvLibSdkVer = targetSdkVer.get("av");
            }
            if (!TextUtils.isEmpty(localAvLibSdkVer) && StringUtil.compareVersions(avLibSdkVer, localAvLibSdkVer) <= 0) {
                Set<String> avFiles = listAvEntries(secContext, config);
                // The set drops repeats, so avllib.conf, which the archive listing already
                // includes, stays a single entry; the android folder is added here because
                // listAvEntries leaves it out.
                avFiles.add("av/avl/android/");
                avFiles.add("av/avl/conf/avllib.conf");
                avFiles.add("av/avl/avl_siglib.conf");
                avFiles.add("av/avl/avl_cpk.conf");
                needUpdates.addAll(avFiles);
                // The extra list is appended as is; needUpdates is a List, so a path present in
                // both sources appears twice.
                List<String> extraNeedUpdate = extraFileMap != null ? extraFileMap.get("av.siglib") : null;
                if (!(extraNeedUpdate == null || extraNeedUpdate.isEmpty())) {
                    needUpdates.addAll(extraNeedUpdate);
                }
                // Only this update branch returns false.
                return false;
            }
        }
        return true;
    }

    // Lists the AV library files in the asset archive, leaving out the Android folder, the license and directories
    public static Set<String> listAvEntries(AppContext secContext, UnzipConfig unzipConfig) {
        // A missing context, config or asset name gives an empty set that can still be added to,
        // so execute works on it the same way.
        if (secContext == null || unzipConfig == null || TextUtils.isEmpty(unzipConfig.getAssetsName())) {
            return new TreeSet<>();
        }
        ContextWrapper context = secContext.getContext();
        String assetsName = unzipConfig.getAssetsName();
        // A TreeSet keeps the names sorted and each name once.
        Set<String> avEntrySet = new TreeSet<>();
        InputStream assetsIs = null;
        ZipInputStream zis = null;
        String android = "av/avl/android/";
        String liscense = "av/avl/conf/liscense.conf";
        try {
            assetsIs = context.getAssets().open(assetsName);
            zis = new ZipInputStream(assetsIs);
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                boolean include;
                String name = entry.getName();
                // For example "av/avl/conf/x.conf" is kept, while "av/avl/android/a.so",
                // "av/avl/conf/liscense.conf", "sdk_conf/sdk.conf" and any name ending in the
                // separator are skipped.
                if (TextUtils.isEmpty(name) || !name.startsWith("av/avl/") || name.startsWith(android) || name.equals(liscense) || name.endsWith(File.separator)) {
                    include = false;
                } else {
                    include = true;
                }
                if (include) {
                    avEntrySet.add(name);
                }
                // Entry data is never read; each entry is closed before the next one is fetched.
                zis.closeEntry();
            }
        } catch (IOException e) {
            // An unreadable archive yields the entries collected so far
        } finally {
            IOUtils.closeQuietly((Closeable) assetsIs);
            IOUtils.closeQuietly((Closeable) zis);
        }
        for (String libName : avEntrySet) {
        }
        return avEntrySet;
    }
}
