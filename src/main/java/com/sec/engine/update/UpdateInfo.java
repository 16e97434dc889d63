/*
 * Plain result of an update check, in which -1 and "0" mark values that were never filled in.
 */
package com.sec.engine.update;

public final class UpdateInfo {

    public int isNew = -1;
    public long time = 0;
    public String path = "0";
    public int status = -1;
    public long fileSize = 0;
    public String newVersion = "0";

    public UpdateInfo() {
    }

    public UpdateInfo(UpdateDescriptor desc) {
        // Booleans become 1 or 0, so an instance built from a descriptor never keeps the -1
        // defaults for isNew and status.
        isNew = desc.isNew() ? 1 : 0;
        time = desc.getTime();
        path = desc.getPath();
        status = desc.hasResult() ? 1 : 0;
        fileSize = desc.getFileSize();
        newVersion = desc.getVersion();
    }
}
