/*
 * Stand-in for the Umeng analytics SDK's start call: an analytics service, not rebuilt. Nothing is sent.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void init(Context context, String channel) {
    }
}
