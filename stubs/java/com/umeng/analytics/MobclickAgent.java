/*
 * Stand-in for Umeng's event counter: an analytics service, not rebuilt. Events go nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }
}
