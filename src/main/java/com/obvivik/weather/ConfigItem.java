package com.obvivik.weather;

/**
 * One configuration value from configInfo/list.json: its JSON text, and status 1 when it is in force
 */
public class ConfigItem {
    private String configValue;
    private int status;

    public String getConfigValue() {
        return configValue;
    }

    public int getStatus() {
        return status;
    }
}
