/*
 * Forwards an id and info string unchanged to ReportCodec.decodeAndDispatch.
 */
package com.sec.engine.log.upload;

import com.sec.engine.report.ReportCodec;

public final class ErrorReporter {
    public ErrorReporter() {
    }

    public static void report(int i, String str) {
        ReportCodec.decodeAndDispatch(i, str);
    }
}
