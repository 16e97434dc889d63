/*
 * Builds the sdk.conf path inside a directory, adding a separator only when it is missing: with a
 * slash separator, "a/b" and "a/b/" both give "a/b/sdk.conf".
 */
package com.sec.engine.config.file;

import java.io.File;

/**
 * Path helpers for configuration files.
 */
public final class ConfigFiles {

    public static String confFilePath(String dir) {
        if (dir.endsWith(File.separator)) {
            return dir + "sdk.conf";
        }

        return dir + File.separator + "sdk.conf";
    }

}
