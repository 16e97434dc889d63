package com.sec.engine.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.sec.engine.util.hash.HashEncoder;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

/**
 * PackageManager helpers of the engine.
 */
public final class PackageUtil {
    /** Flags that make PackageManager return the signing signatures. */
    public static final int SIGNATURE_FLAGS = PackageManager.GET_SIGNATURES;
    /** Extra flags for package look-ups when the engine wants the signatures up front. */
    public static int infoFlags = SIGNATURE_FLAGS;

    private PackageUtil() {
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        return context == null ? null : getPackageInfo(context.getPackageManager(), packageName, flags, true);
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags, boolean logError) {
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (Exception e) {
            if (logError) {
                Logger.logWarn("getPackageInfo " + packageName + " failed");
            }
            return null;
        }
    }

    public static PackageInfo getPackageInfoQuiet(Context context, String packageName, int flags) {
        return context == null ? null : getPackageInfo(context.getPackageManager(), packageName, flags, false);
    }

    /** The package info of an APK file that may not be installed. */
    public static PackageInfo getArchiveInfo(Context context, String apkPath, int flags) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, flags);
            if (info != null && info.applicationInfo != null) {
                info.applicationInfo.sourceDir = apkPath;
                info.applicationInfo.publicSourceDir = apkPath;
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        try {
            return context.getPackageManager().getInstalledPackages(flags);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return null;
        }
    }

    /** A system app; an updated system app counts only when {@code countUpdated} is set. */
    public static boolean isSystemApp(PackageInfo info, boolean countUpdated) {
        if (info == null || info.applicationInfo == null) {
            return false;
        }
        int flags = info.applicationInfo.flags;
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (countUpdated || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0);
    }

    public static Signature[] getSignatures(PackageInfo info) {
        return info == null ? null : info.signatures;
    }

    public static String getAppLabel(Context context, ApplicationInfo info) {
        try {
            return String.valueOf(info.loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getInstallerPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getInstallerPackageName(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5 of the signing certificate: from the PackageManager signatures, or, with {@code fullParse} or none given,
     * from the certificates in the APK's META-INF.
     */
    public static String getSignatureString(boolean fullParse, Signature[] signatures, String path, CertificateStore store) {
        if (!fullParse && signatures != null && signatures.length > 0) {
            return HashEncoder.encode(signatures[0].toByteArray());
        }
        Hashtable<String, Collection<X509Certificate>> certificates = store == null ? null : store.getCertificates();
        if (certificates != null) {
            for (Collection<X509Certificate> certs : certificates.values()) {
                for (X509Certificate cert : certs) {
                    try {
                        return HashEncoder.encode(cert.getEncoded());
                    } catch (CertificateEncodingException e) {
                        Logger.logWarn("bad certificate in " + path);
                    }
                }
            }
        }
        return null;
    }

    /** A certificate hash, or null for the "CEN" (bad zip central directory) error the parser reports. */
    public static String filterCenError(String signature) {
        return signature != null && signature.contains("CEN") ? null : signature;
    }

    public static boolean isEmptyString(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isEmptyString(int[] values) {
        return values == null || values.length == 0;
    }
}
