/*
 * Handles a rejected threat name by passing it to NameFilter.reportBlocked and then submitting a
 * JsonReport with the same session, name and mode to LogSender.
 */
package com.sec.engine.scan.filter;

import com.sec.engine.report.JsonReport;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.log.upload.LogSender;

public final class BlockNotifier {

    public static void dispatch(AppSession appResult, String virusName, int eventType) {
        NameFilter.reportBlocked(appResult, virusName, eventType);
        LogSender.submit(new JsonReport(appResult, virusName, eventType));
    }
}
