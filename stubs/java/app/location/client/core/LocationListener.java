/*
 * Stand-in for AMap's AMapLocationListener, under the name the code uses (AMap location can't be had here).
 */
package app.location.client.core;

import com.amap.api.location.AMapLocation;

public interface LocationListener {
    void onLocationChanged(AMapLocation location);
}
