package com.obvivik.weather;

/**
 * The newest version, from the configuration value "version_message_info"
 */
public class VersionInfo {
    private String versionId;
    private String versionBody;
    private String downloadUrl;
    private String mustUpdate;

    public String getVersionId() {
        return versionId;
    }

    public String getVersionBody() {
        return versionBody;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }
}
