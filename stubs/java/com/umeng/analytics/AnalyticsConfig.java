/*
 * Stand-in for Umeng's AnalyticsConfig: an analytics service, not rebuilt. The channel is the one the manifest names.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

public class AnalyticsConfig {
    public static String getChannel(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL", "");
        } catch (Exception e) {
            return "";
        }
    }
}
