/*
 * Stand-in for AMap's AMapLocationClient, under the name the code uses (AMap location can't be had here).
 * startLocation() reports, on the main thread, the place given by the setting app.location
 * ("province,city,district,adcode", a Java system property); without that setting the location fails (error 12).
 */
package app.location.client.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.location.client.model.LocationListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationListener listener;
    private AMapLocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        String setting = System.getProperty("app.location", "");
        String[] parts = setting.split(",", -1);
        AMapLocation location = parts.length == 4
                ? new AMapLocation(parts[0], parts[1], parts[2], parts[3])
                : new AMapLocation(12, "no location set (app.location)");
        handler.post(() -> {
            if (started && listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
