package com.core.weather;

import java.io.Serializable;

/** A chosen city as CityManager keeps it (MMKV city_manager), with the last weather shown for it */
public class AddressManagerBean implements Serializable {
    private int cityId;
    private String code;
    private String province;
    private String city;
    private String district;
    private String address;
    private String pinyin;
    private boolean isLocation;
    private boolean isDefault;
    private boolean isCurrentShow;
    private int iconId;
    private int type;
    private String weatherRange;
    private String weatherStatus;
    private int airQuality;
    private String tem;

    public AddressManagerBean(String city, String code) {
        this.city = city;
        this.code = code;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isLocation() {
        return isLocation;
    }

    public void setLocation(boolean isLocation) {
        this.isLocation = isLocation;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isCurrentShow() {
        return isCurrentShow;
    }

    public void setCurrentShow(boolean isCurrentShow) {
        this.isCurrentShow = isCurrentShow;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWeatherRange() {
        return weatherRange;
    }

    public void setWeatherRange(String weatherRange) {
        this.weatherRange = weatherRange;
    }

    public String getWeatherStatus() {
        return weatherStatus;
    }

    public void setWeatherStatus(String weatherStatus) {
        this.weatherStatus = weatherStatus;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    public String getTem() {
        return tem;
    }

    public void setTem(String tem) {
        this.tem = tem;
    }
}
