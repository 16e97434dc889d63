/*
 * Stand-in for AMap's location options (AMap location can't be had here): the options are kept and do not change
 * what the stand-in client reports.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private long httpTimeOut;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { locationMode = mode; return this; }
    public AMapLocationClientOption setNeedAddress(boolean need) { needAddress = need; return this; }
    public AMapLocationClientOption setOnceLocation(boolean once) { onceLocation = once; return this; }
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) { onceLocationLatest = latest; return this; }
    public AMapLocationClientOption setHttpTimeOut(long timeOut) { httpTimeOut = timeOut; return this; }
}
