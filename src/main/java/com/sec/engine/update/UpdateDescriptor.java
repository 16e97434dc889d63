/*
 * Mutable holder for one update's details, from version, file size, time and path to naming and
 * virus text. UpdateInfo's constructor reads isNew, hasResult, time, path, fileSize and version
 * from it.
 */
package com.sec.engine.update;

public final class UpdateDescriptor {

    public String appName;
    /**
     * Defaults to true, so an UpdateInfo built from an untouched descriptor gets status 1, which
     * UpdateInfoAdapter reports as result 1.
     */
    public boolean hasResult = true;
    public String label;
    /**
     * Defaults to true, so an untouched descriptor maps to UpdateInfo.isNew 1.
     */
    public boolean isNew = true;
    public String packageName;
    public String path;
    /**
     * time and fileSize stay 0 until set, and UpdateInfo copies them unchanged.
     */
    public long time;
    public String virusName;
    public String virusDescription;
    /**
     * UpdateInfo does not read updateUrl, label or tag; they are only stored here and returned.
     */
    public String updateUrl;
    public String version;
    public String tag;
    public long fileSize;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public String getVirusName() {
        return virusName;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getVirusDescription() {
        return virusDescription;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getVersion() {
        return version;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public boolean hasResult() {
        return hasResult;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    public void setVirusDescription(String virusDescription) {
        this.virusDescription = virusDescription;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }

}
