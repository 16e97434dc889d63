/*
 * Persists report entries as small JSON files of the form {"id","info"} in the app's private
 * secsdk/sdk_raw/seclog directory and replays them later. saveLog prunes the directory once it
 * holds 20 or more files, then writes one file per entry. flushLogs reads each file, sends its id
 * and info through ErrorReporter, and deletes it.
 */
package com.sec.engine.log.upload;

import android.content.Context;
import android.text.TextUtils;

import com.sec.engine.support.storage.FileUtil;
import com.sec.engine.util.Charsets;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogCache {
    /**
     * Absolute path built by nested getOrCreateDir calls, so each level exists after construction.
     */
    public final String logDir;

    public LogCache(Context context) {
        this.logDir = FileUtil.getOrCreateDir(FileUtil.getOrCreateDir(context.getDir("secsdk", 0).getAbsolutePath(), "sdk_raw"), "seclog");
    }

    public final void saveLog(int i, String str) {
        String buildJson = buildJson(i, str);
        // buildJson returns null only on a JSONException; such entries are silently dropped.
        if (!TextUtils.isEmpty(buildJson)) {
            ArrayList listFilesSorted = FileUtil.listFilesSorted(this.logDir);
            if (listFilesSorted.size() >= 20) {
                // Drop the last tenth of the cached files
                int count = listFilesSorted.size() / 10;
                for (int index = listFilesSorted.size() - count; index < listFilesSorted.size(); index++) {
                    ((File) listFilesSorted.get(index)).delete();
                }
            }
            try {
                byte[] bytes = buildJson.getBytes(Charsets.UTF8);
                // Each entry goes to its own file, named by the current time in milliseconds.
                IOUtils.writeFile(bytes, new File(this.logDir + File.separator + (System.currentTimeMillis() + ".log")), true);
            } catch (IOException e) {
                Logger.logWarn(e.getMessage());
            }
        }
    }

    public final void flushLogs() {
        // An IOException while reading any file ends the loop, leaving that file and the rest for
        // a later flush.
        ArrayList listFilesSorted = FileUtil.listFilesSorted(this.logDir);
        try {
            Iterator it = listFilesSorted.iterator();
            while (it.hasNext()) {
                File file = (File) it.next();
                String str = new String(IOUtils.readFileBytes(file), Charsets.UTF8);
                if (TextUtils.isEmpty(str)) {
                    file.delete();
                } else {
                    try {
                        JSONObject jSONObject = new JSONObject(str);
                        ErrorReporter.report(jSONObject.getInt("id"), jSONObject.getString("info"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Deleted after the report attempt even when the JSON was malformed, so a bad
                    // entry is not retried on every flush.
                    file.delete();
                }
            }
        } catch (IOException e) {
            Logger.logWarn(e.getMessage());
        }
    }

    public static String buildJson(int i, String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("id", i);
            jSONObject.put("info", str);
            return jSONObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static LogCache create(Context context) {
        // Returns null for a null context, so callers must check before use.
        return context == null ? null : new LogCache(context);
    }
}
