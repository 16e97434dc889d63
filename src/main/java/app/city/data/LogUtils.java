/*
 * Logs a string at error level under the tag "SPWWB", splitting text over 3072 characters into
 * numbered chunks so each entry stays under Logcat's size limit.
 */
package app.city.data;

import android.util.Log;

public class LogUtils {


    public static void logLong(String data) {
        String tag = "SPWWB";
        if (data.length() <= 3 * 1024) {
            Log.e(tag, data);
        } else {
            int i = 0;
            while (data.length() > 3 * 1024) {
                String str = data.substring(0, 3 * 1024);
                data = data.substring(3 * 1024);
                Log.e(tag + "-" + i + ":", str);
                i++;
            }
            // The remainder of at most 3072 chars takes the next index, so 7000 chars log as -0
            // and -1 with 3072 each, then -2 with 856.
            Log.e(tag + "-" + i + ":", data);
        }
    }
}
