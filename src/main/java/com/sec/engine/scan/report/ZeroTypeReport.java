/*
 * A LegacyReport whose scan-count column is always "0", replacing any task short code.
 */
package com.sec.engine.scan.report;

import com.sec.engine.app.info.AppSession;

public final class ZeroTypeReport extends LegacyReport {
    public ZeroTypeReport(AppSession appResult) {
        super(appResult);
        this.scanCount = "0";
    }
}
