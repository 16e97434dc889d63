/*
 * Keeps one random identifier for each app install. getOrCreateId returns the cached value if
 * there is one. Otherwise it reads the first line of a private app file and keeps it if it looks
 * like a UUID; failing that, it generates a new upper-cased UUID, stores it through writeIdFile
 * and caches it. getRandomId turns the result into a fixed 128-character string. The static
 * cachedId is shared state, filled inside the synchronized getOrCreateId.
 */
package com.sec.engine.identity;

import android.content.Context;
import android.text.TextUtils;

import com.sec.engine.util.FileUtils;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public final class RandomIdStore {
    /**
     * An empty value and "ERROR_RANDOMID" both count as not loaded, so the next call tries again.
     */
    public static String cachedId = "";

    /**
     * Replaces the file's content by deleting it, creating missing parent directories, creating
     * the file and then writing the id with no trailing newline. It returns false at the first
     * step that fails or on an IOException, which can leave the file missing.
     */
    public static boolean writeIdFile(File idFile, String idValue) {
        FileWriter sw = null;
        BufferedWriter writer = null;
        try {
            // 先删除再重建
            if (idFile.exists() && !idFile.delete()) {
                return false;
            }
            File dirFile = idFile.getParentFile();
            if (dirFile != null && !dirFile.exists() && !dirFile.mkdirs()) {
                return false;
            }
            if (!idFile.createNewFile()) {
                return false;
            }
            sw = new FileWriter(idFile);
            writer = new BufferedWriter(sw);
            writer.write(idValue);
            return true;
        } catch (IOException e) {
            Logger.logDebugWithThrowable("UUID", "write file meet exception", e);
            return false;
        } finally {
            // Closing the BufferedWriter flushes the id to disk and also closes the FileWriter it
            // wraps.
            IOUtils.closeQuietly(writer);
        }
    }

    public static synchronized String getOrCreateId(Context context) {
        if (TextUtils.isEmpty(cachedId) || "ERROR_RANDOMID".equals(cachedId)) {
            if (null == context) {
                return "ERROR_RANDOMID";
            }
            // 外置存储根目录：<sd card>/Android/data/<aspk name>/files/
            String externDirPath = getExternalDir(context);

            String localId = null;

            File filepath = context.getFileStreamPath(".iacovnfld.");
            if (filepath.exists()) {
                String fileCookieId = FileUtils.readFirstLine(filepath.getAbsolutePath());
                boolean validuuid = false;
                if (!TextUtils.isEmpty(fileCookieId)) {
                    // A UUID has 8-4-4-4-12 hex groups, which split into 5 parts. Any other shape
                    // is ignored, and a new id then overwrites the file.
                    if (fileCookieId.split("-").length == 5)
                        validuuid = true;
                }
                if (validuuid) {
                    localId = fileCookieId;
                }
            }
            if (!TextUtils.isEmpty(localId)) {
                cachedId = localId;
            }
            if (!(TextUtils.isEmpty(cachedId) || "ERROR_RANDOMID".equals(cachedId))) {
                return cachedId;
            }
            localId = UUID.randomUUID().toString();
            if (!TextUtils.isEmpty(localId)) {
                localId = localId.toUpperCase(Locale.getDefault());
                // The write result is not checked, so the id is still cached for this process even
                // if saving it failed.
                writeIdFile(filepath, localId);
                TextUtils.isEmpty(externDirPath);
            }
            if (!TextUtils.isEmpty(localId)) {
                cachedId = localId;
            } else {
                return "ERROR_RANDOMID";
            }
        }
        return cachedId;
    }

    /**
     * Returns the id cut to 128 characters, or left-padded with zeros to 128 characters.
     */
    public static String getRandomId(Context context) {
        String id = getOrCreateId(context);
        if (TextUtils.isEmpty(id)) {
            return "ERROR_RANDOMID";
        } else {
            if (id.length() > 128) {
                return id.substring(0, 128);
            }
            // A 36-character UUID is left-padded with 92 zeros to reach 128 characters.
            return String.format("%128s", id).replace(" ", "0");
        }
    }

    /**
     * Returns the absolute path of the app's external files directory. It returns null if that
     * directory is unavailable, the lookup throws, or the directory does not exist.
     */
    public static String getExternalDir(Context context) {
        File external = null;
        String PRIVATEDIR = "";
        String externDirPath = null;
        try {
            external = context.getExternalFilesDir(PRIVATEDIR);
        } catch (Exception e) {
            e.getMessage();
        }
        if (null != external && external.exists()) {
            externDirPath = external.getAbsolutePath();
        }
        return externDirPath;
    }
}
