package com.sec.engine.scan3;

import com.sec.engine.report.FeedbackEvent;
import com.sec.engine.report.ReportStore;
import com.sec.engine.stats.EventReporter;

public final class DataLimitChecker{
	/**
	 * check if over data limit and report
	 */
	public static boolean checkAndReport(long dataConsumed, long limitInBytes){
		boolean over = false;
		if (CloudScanTask.isOverLimit(dataConsumed, limitInBytes)) {
			over = true;
			StringBuilder config = new StringBuilder("1");
			if(!ReportStore.get("FR_FB_INFO").contains(config.toString())) {
				String data = String.format("%d,%d", dataConsumed - limitInBytes, limitInBytes / 1024L);
				EventReporter.report(new FeedbackEvent(data));	
			}

		}
		return over;
	}
}
