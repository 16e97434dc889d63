/*
 * Reads per-id flag values from the scan engine singleton and sends every id with a nonzero flag
 * to AVLA as a comma-separated list. It also keeps two '#'-separated lists: network ids, whose
 * flag has mask 4, 8 or 0x10 set, and cloud ids, whose flag has mask 1 or 2 set. All three lists
 * follow the engine's key order, and an id can appear in both. When the engine returns no flags,
 * both fields keep their previous values.
 */
package com.sec.engine.scan3;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.security.AVLA;

import java.util.ArrayList;
import java.util.List;

public final class ScanFlagCollector {

	public String networkFlagIds, cloudFlagIds;

	public final String getNetworkFlagIds() {
		return networkFlagIds;
	}

	public final String getCloudFlagIds() {
		return cloudFlagIds;
	}

	public final void collectFlags() {

		ScanEngine flagStore = ScanEngine.getInstance();
		SparseIntArray results = flagStore.collectFlags();
		if (results != null && results.size() > 0) {
			List<Integer> flagIds = new ArrayList<Integer>();
			List<Integer> networkIds = new ArrayList<Integer>();
			List<Integer> cloudIds = new ArrayList<Integer>();
			for (int i = 0; i < results.size(); i++) {
				int flag = results.get(results.keyAt(i));
				// Ids with a zero flag appear in no list.
				if (flag != 0) {
					boolean isNetworkFlag = (flag & 4) != 0
							|| (flag & 8) != 0
							|| (flag & 0x10) != 0;
					if (isNetworkFlag) {
						networkIds.add(results.keyAt(i));
					}
					boolean isCloudFlag = (flag & 1) != 0
							|| (flag & 2) != 0;
					if (isCloudFlag) {
						cloudIds.add(results.keyAt(i));
					}
					flagIds.add(results.keyAt(i));
				}
			}
			String ids = joinIds(flagIds, ',');
			if (!TextUtils.isEmpty(ids)) {
				AVLA.getInstance().sfcs(ids);
			}
			networkFlagIds = joinIds(networkIds, '#');
			cloudFlagIds = joinIds(cloudIds, '#');
		}
	}

	/**
	 * Returns null for an empty list; otherwise [3, 7] with '#' gives "3#7", and negative ids are
	 * skipped.
	 */
	public static String joinIds(List<Integer> ids, char seperator) {
		if (ids.isEmpty()) {
			return null;
		}
		StringBuilder networkIds = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			int value = ids.get(i);
			if (value < 0) {
				continue;
			}
			networkIds.append(value);
			if (i == ids.size() - 1) {
				break;
			}
			networkIds.append(seperator);
		}
		return networkIds.toString();
	}
}
