package app.location.client.model;

import com.amap.api.location.AMapLocation;

public interface LocationListener {
    void onLocationChanged(AMapLocation location);
}
