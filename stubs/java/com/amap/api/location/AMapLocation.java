/*
 * Stand-in for AMap's location result (AMap location can't be had here): the place a location run found, or its
 * error code (0 = found).
 */
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private String province;
    private String city;
    private String district;
    private String adCode;

    public AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public AMapLocation(String province, String city, String district, String adCode) {
        this(0, "success");
        this.province = province;
        this.city = city;
        this.district = district;
        this.adCode = adCode;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getLocationDetail() { return errorInfo; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getAdCode() { return adCode; }
}
