/*
 * Reads the app's distribution channel from the "UMENG_CHANNEL" entry in the manifest's
 * application meta-data. If the lookup throws, it falls back to the Umeng analytics config, and
 * callers always get a non-null string.
 */
package app.city.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.AnalyticsConfig;

public class ChannelUtils {

    public static String readChannel(Context context) {
        if (context == null) {
            return "";
        }
        String ret = "";
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                // GET_META_DATA is needed, otherwise info.metaData is not filled in.
                ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    Object object = info.metaData.get("UMENG_CHANNEL");
                    ret = String.valueOf(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback runs only when the package lookup throws, such as
            // NameNotFoundException.
            ret = AnalyticsConfig.getChannel(context);
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public static String getChannel(Context context) {
        return readChannel(context);
    }


}
