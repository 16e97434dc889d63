/*
 * Turns accumulated bit flags into the list of bundled file paths that must be present, then
 * appends the extra files. Both methods lock on the class, so flags and extraFiles are read and
 * written under one monitor.
 */
package com.sec.engine.antivirus;

import java.util.ArrayList;
import java.util.List;

public final class RequiredFiles {
    // Bit flags selecting which bundled files are required
    public static int flags;
    public static List<String> extraFiles;

    /**
     * Bits are only ever ORed in; nothing here clears a flag.
     */
    public static synchronized void addFlags(int value) {
        synchronized (RequiredFiles.class) {
            flags |= value;
        }
    }

    public static synchronized List<String> getRequiredFiles() {
        List<String> files;
        synchronized (RequiredFiles.class) {
            files = new ArrayList();
            int current = flags;
            // For example, flags 9 (1 | 8) give sdk_conf/sdk.conf, sdk_libs/liburl.so and
            // sdk_libs/liburldetector.so.
            if ((current & 1) != 0) {
                files.add("sdk_conf/sdk.conf");
            }
            if ((current & 64) != 0) {
                files.add("av/avl/conf/liscense.conf");
            }
            if ((current & 4) != 0) {
                files.add("av/avl/conf/liscense.conf");
            }
            if ((current & 8) != 0) {
                files.add("sdk_libs/liburl.so");
                files.add("sdk_libs/liburldetector.so");
            }
            if ((current & 16) != 0) {
                files.add("url/url/conf/liscense.conf");
            }
            if ((current & 32) != 0) {
                files.add("financialenv/rule.json");
            }
            if (extraFiles != null) {
                // Extra files that are already in the list are skipped, and so is a repeat within
                // extraFiles itself.
                for (String file : extraFiles) {
                    if (!files.contains(file)) {
                        files.add(file);
                    }
                }
            }
        }
        return files;
    }
}
