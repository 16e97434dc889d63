package com.obvivik.weather;

/**
 * Request of configInfo/list.json: which configuration value the app asks for
 */
public class ConfigRequest {
    private String appSource;
    private String channelName;
    private String configKey;

    public String getAppSource() {
        return appSource;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }
}
