package com.sec.engine.scan.util;

import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.TimedRecord;

public final class ScanTimeout {

    /**
     * Check whether the session's cached record has expired.
     *
     * @param appSession       AppSession
     * @param timeoutDurations long[] { WHITE, UNKNOWN, RISK }
     */
    public static boolean isTimedOut(AppSession appSession, long[] timeoutDurations) {
        if (appSession == null) {
            return false;
        }
        return isTimedOut(appSession.getCache(), timeoutDurations);
    }

    /**
     * Check timeout for a given record.
     */
    public static boolean isTimedOut(TimedRecord record, long[] timeoutDurations) {
        if (record == null || timeoutDurations == null) {
            return false;
        }

        long timeout;
        switch (record.getState()) {
            case 3: // WHITE
            case 10: // WHITE (from cloud cache)
                timeout = timeoutDurations[0];
                break;
            case 5: // UNKNOWN
            case 2:
                timeout = timeoutDurations[1];
                break;
            case 4: // RISK
                timeout = timeoutDurations[2];
                break;
            default:
                return false;
        }

        long recordTime = record.getTimestamp();
        return System.currentTimeMillis() - recordTime >= timeout;
    }
}
