/*
 * Builds file paths for a product's signature-library and engine config files, returning null when
 * a required input is missing. Both methods join basePath, baseDir and productName with
 * separators, adding a separator after basePath only when it lacks one. buildConfigPath also takes
 * its file name from the text that follows "Build" in otaTag.
 */
package com.sec.engine.update;

import android.text.TextUtils;

import com.sec.engine.util.Constants;

import java.io.File;

public final class UpdatePaths {

    public static final String BASE_DIR = Constants.TOKEN;

    public static String buildSigLibPath(String basePath,
            String productName, String baseDir, String otaTag) {
        if (TextUtils.isEmpty(basePath)
                || TextUtils.isEmpty(baseDir)
                || TextUtils.isEmpty(otaTag)
                || TextUtils.isEmpty(productName)) {
            return null;
        }

        StringBuilder sb = new StringBuilder(basePath);
        if (!basePath.endsWith(File.separator)) {
            sb.append(File.separator);
        }
        
        // Example: basePath "/data", baseDir "d", product "p", otaTag "t" gives
        // "/data/d/p/siglib/t.conf".
        sb.append(baseDir).append(File.separator)
           .append(productName).append(File.separator)
           .append("siglib").append(File.separator);
        
        if (!TextUtils.isEmpty(otaTag)) {
            sb.append(otaTag).append(".conf");
        } else {
            sb.append("total").append(".conf");
        }
        return sb.toString();
    }

    public static String buildConfigPath(String basePath,
            String productName, String version,
            String baseDir, String otaTag) {
        // A version of "unknown" yields null.
        if (TextUtils.isEmpty(basePath)
                || "unknown".equals(version)
                || TextUtils.isEmpty(baseDir)
                || TextUtils.isEmpty(otaTag)
                || TextUtils.isEmpty(productName)) {
            return null;
        }

        StringBuilder sb = new StringBuilder(basePath);
        if (!basePath.endsWith(File.separator)) {
            sb.append(File.separator);
        }
        
        sb.append(baseDir).append(File.separator)
           .append(productName).append(File.separator)
           .append("engine").append(File.separator)
           .append(version);

        // Skips "Build" and the character after it, up to the closing parenthesis.
        int start = otaTag.indexOf("Build");
        int end = otaTag.indexOf(')');
        // Requires "Build" and a first ')' at least six characters after its start. For "x
        // (Build/ABC)", start is 3 and end is 12, so the tag is "ABC".
        if (start < 0 || end < start + 6) {
            return null;
        }
        String tag = otaTag.substring(start + 6, end) + ".conf";

        // Adds no second separator when version already ends with one.
        if (!sb.toString().endsWith(File.separator)) {
            sb.append(File.separator);
        }

        sb.append(tag);

        return sb.toString();
    }

}
