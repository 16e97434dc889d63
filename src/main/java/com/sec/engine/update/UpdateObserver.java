/*
 * Accepts BaseReport listeners and flushes pending logs on request.
 */
package com.sec.engine.update;

import com.sec.engine.log.upload.BaseReport;

public interface UpdateObserver {

    public void addListener(BaseReport report);

    public void flushLogs();
}
