/*
 * Returns whether CloudScanTask judges the consumption over the limit; if so, it reports the
 * excess bytes and the limit in kilobytes, unless the "FR_FB_INFO" daily store has already marked
 * key "1".
 */
package com.sec.engine.scan3;

import com.sec.engine.report.DailyRecordStore;
import com.sec.engine.report.FeedbackReporter;

public final class DataLimitChecker{
	/**
	 * check if over data limit and report
	 */
	public static boolean checkAndReport(long dataConsumed, long limitInBytes){
		boolean over = false;
		if (CloudScanTask.isOverLimit(dataConsumed, limitInBytes)) {
			over = true;
			StringBuilder config = new StringBuilder("1");
			if(!DailyRecordStore.getStore("FR_FB_INFO").checkAndMark(config.toString())) {
				// For example, 3000 bytes used with a limit of 2048 gives "952,2".
				String data = String.format("%d,%d", dataConsumed - limitInBytes, limitInBytes / 1024L);
				FeedbackReporter.reportFromThread(config.toString(), data);	
			}

		}
		return over;
	}
}
