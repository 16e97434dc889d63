package com.sec.engine.scan.util;

import android.text.TextUtils;

import com.sec.engine.app.info.ApkInfo;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.util.FileUtils;

import java.io.File;
import java.util.Locale;

public final class FileTypeUtils {

    /**
     * Check whether the file exists and its folder holds a file with the HAP extension.
     */
    public static boolean hasHapFile(String resolvedPath) {
        try {
            if (!FileUtils.fileExists(resolvedPath)) {
                return false;
            }
            File file = new File(resolvedPath);
            File parentDir = file.getParentFile();
            if (parentDir == null) {
                return false;
            }
            File[] siblings = parentDir.listFiles();
            if (siblings == null || siblings.length == 0) {
                return false;
            }
            for (File sibling : siblings) {
                String name = sibling.getName().toLowerCase(Locale.US);
                if (name.endsWith(".hap")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Return hap flag from app session.
     */
    public static boolean hasHap(AppSession appSession) {
        return appSession != null && hasHapInfo(appSession.getApkInfo());
    }

    /**
     * Detect hap by resolved path.
     */
    public static boolean hasHapInfo(ApkInfo apkInfo) {
        return apkInfo != null && !TextUtils.isEmpty(apkInfo.getResolvedPath());
    }

    /**
     * Check if a flag exists but value is empty.
     */
    public static boolean isFlagMissing(int flags, int flag, String value) {
        return (flags & flag) != 0 && TextUtils.isEmpty(value);
    }

    /**
     * Add a target SDK version flag to apk info.
     */
    public static void addFlag(ApkInfo apkInfo, int flag) {
        apkInfo.setTargetSdkVersion(flag | apkInfo.getTargetSdkVersion());
    }

    /**
     * Convert booleans to a tri-state code: -1 if not existing, 1 if flagged, otherwise 0.
     */
    public static int toStatus(boolean exists, boolean flag) {
        if (!exists) {
            return -1;
        }
        return flag ? 1 : 0;
    }
}
