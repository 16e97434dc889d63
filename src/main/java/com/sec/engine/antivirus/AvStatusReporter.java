/*
 * Checks whether the signature library matches the expected version. It then reports that result,
 * the scan type and the number of hooks still running to EventReporter, and returns the match.
 */
package com.sec.engine.antivirus;

import com.sec.engine.report.EventReporter;

public final class AvStatusReporter {

    public static boolean reportCheck(AvScanModule module, int scanType) {
        boolean current = AvScanModule.isSigLibCurrent(module, scanType);
        int pending = AvScanModule.getRunningCount();
        EventReporter.accumulateFlags(current, scanType, pending);
        return current;
    }
}
