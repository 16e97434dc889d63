/*
 * Presents an UpdateInfo as a SecCheckUpdateInfo and returns fixed fallback values when it was
 * given null.
 */
package com.sec.engine.result;

import com.sec.engine.SecCheckUpdateInfo;
import com.sec.engine.update.UpdateInfo;

public final class UpdateInfoAdapter implements SecCheckUpdateInfo {

    public final UpdateInfo source;

    public UpdateInfoAdapter(UpdateInfo source) {
        this.source = source;
    }

    @Override
    public String getNewVersion() {
        return source == null ? "" : source.newVersion;
    }

    @Override
    public int getResult() {
        // Null info yields -1, a status of exactly 1 yields 1, and every other status yields 0,
        // including the default -1.
        if (source == null) {
            return -1;
        } else if (source.status == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public long getSize() {
        return source == null ? 0L : source.fileSize;
    }

    @Override
    public int getType() {
        return 1;
    }
}
