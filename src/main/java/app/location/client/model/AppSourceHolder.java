package app.location.client.model;

import android.os.Handler;

public class AppSourceHolder {
    public static String appSource;

    static {
        new Handler();
        appSource = null;
    }

    public AppSourceHolder() {
    }

    public static String getAppSource() {
         return AppSourceHolder.appSource;
    }
}
