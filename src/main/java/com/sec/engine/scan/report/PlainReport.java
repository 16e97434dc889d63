/*
 * Uses every ReportBase default: the session as given, status-based scan mode and the file-size
 * product name.
 */
package com.sec.engine.scan.report;

import com.sec.engine.app.info.AppSession;

public final class PlainReport extends ReportBase {
    public PlainReport(AppSession appResult) {
        super(appResult);
    }
}
