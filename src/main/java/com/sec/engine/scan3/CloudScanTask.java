/*
 * Runs cloud lookups for a list of app sessions as a Runnable that the nested Builder creates,
 * validates and gives a BatchScanner, setting state to 1 or -1 depending on whether request URL,
 * credential and app id are present. With a latch, run() filters the entries and calls
 * CloudScanner.scanFile on each one. It then sends only the entries still lacking a record through
 * scanBatches and counts the latch down. Without a latch, run() scans the whole list, adds the
 * elapsed milliseconds to static stats shared by all instances, then clears the list and the
 * handlers. When network, settings, data limit, flags or state forbid a cloud scan, entries get a
 * default record instead.
 */
package com.sec.engine.scan3;

import android.text.TextUtils;

import com.sec.engine.cache2.CacheManager;
import com.sec.engine.cloud.scan.BatchScanner;
import com.sec.engine.cloud.scan.CloudRequest;
import com.sec.engine.cloud.scan.ScanExecutor;
import com.sec.engine.config3.EngineConfig;
import com.sec.engine.scan.flags.FlagChecker;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.BaseRecord;
import com.sec.engine.app.info.TimedRecord;
import com.sec.engine.scan.util.CloudScanner;
import com.sec.engine.scan.util.ScanTimeout;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.PrefsStore;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.util.Logger;
import com.sec.engine.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class CloudScanTask implements Runnable{
	private static final String CLOUDSCAN = "CloudScan";

	/**
	 * Static, so every instance serializes its read-modify-write of the shared TotalDataConsumed
	 * and DataConsumeRecordDay preferences in updateDataConsumed.
	 */
	public static final Object dataLock = new Object();

	public AppContext sdkModule;
	public CacheManager cacheManager;
	public EngineConfig cloudConf;
	public CloudRequest queryHandle;

	public List<AppSession> scanList;
	public CountDownLatch latch;
	public ScanListener queryHandler;
	public ScanExecutor cloudScanner;

	/**
	 * Written only by the non-latch path of run(), and volatile so that threads polling isFinished
	 * or isRunning see the change.
	 */
	public volatile boolean finished;
	public volatile boolean running;

	/**
	 * 1 enables cloud scanning. build() sets -1 when URL, credential or app id is empty, and the
	 * non-latch run() resets it to 0, so any value but 1 keeps scans off the cloud path.
	 */
	public int state = 0;

	private boolean isStateEnabled() {
		return state == 1;
	}

	public static int setState(CloudScanTask instance, int view) {
		instance.state = view;
		return view;
		
	}

	/**
	 * Checked between entries and before each batch, and also mutes reportResult; a batch already
	 * handed to the scanner is not interrupted.
	 */
	public final AtomicBoolean stopped = new AtomicBoolean(false);

	public final void stop() {
		stopped.set(true);
	}

	/** cumulative scan time in ms and number of runs */
	public final static ReentrantLock statsLock = new ReentrantLock();
	public static long[] stats = new long[2];

	/** average scan time per run in ms, 1500 when no run is recorded */
	public static long getAverageCost() {
		statsLock.lock();
		try {
			if (stats[1] == 0) {
				return 1500L;
			}
			// Divides through float and truncates, e.g. 4500 ms over 3 runs gives 1500.
			return (long)(1.0f * stats[0]/stats[1]);
		} finally {
			statsLock.unlock();
		}
	}

	/**
	 * Fallback used when cloud scanning is not allowed: gives each entry that has no record a
	 * default one, reports it, and returns early once stopped.
	 */
	private void scanEntries(List<AppSession> t1) {
		for (AppSession apkObj : t1) {
			if (this.stopped.get()) {
				return;
			}
			reportResult(markDefaultResult(apkObj));
		}
	}

	/**
	 * Checks in order: no network or disabled settings refuse; off wifi, today's total is tested
	 * against a non-negative mobile data limit; then the config flags decide.
	 */
	private boolean isCloudScanAllowed() {
		if (!NetworkUtils.isNetworkAvailable(this.sdkModule.getContext())) {
			Logger.logWarnMessage(CLOUDSCAN, "Network is not connected!");
			return false;
		}

        if(!SdkSettings.isEnabled()) {
            return false;
        }

		int type = NetworkUtils.getNetworkType(this.sdkModule.getContext());
		final int NETWORK_WIFI = 1;
		if (type != NETWORK_WIFI) {
			long limit = this.cloudConf.getMobileDataLimit();
			boolean overDataLimit = false;
			// A negative limit skips the data check entirely.
			if (limit >= 0) {
				// Passing 0 only reads today's total, or resets it to 0 when the day has changed.
				long consumed = updateDataConsumed(0);
				if (DataLimitChecker.checkAndReport(consumed, limit)) {
					Logger.logDebugf(CLOUDSCAN,
							"cloud scan disable: total data consumed: %d is larger than limit: %d", consumed, limit);
					overDataLimit = true;
				}
			}
			if (overDataLimit) {
				return false;
			}
		}
		FlagChecker snapshot = cloudConf.getCloudAvailable();
		// Flag 0 wins over flag 1 because it is tested first, and either one bypasses the
		// per-network flags below.
		if (snapshot.isFlagSet(0)) {
			return false;
		} else if (snapshot.isFlagSet(1)) {
			return true;
		}
		
		boolean result = false;
		// Wifi maps to flag 2 and types 2, 3 and 4 to flags 16, 8 and 4; any other type refuses.
		switch (type) {
		case NETWORK_WIFI:
			result = snapshot.isFlagSet(2);
			break;
		case 2:
			result = snapshot.isFlagSet(16);
			break;
		case 3:
			result = snapshot.isFlagSet(8);
			break;
		case 4:
			result = snapshot.isFlagSet(4);
			break;
		default:
			Logger.logDebugf(CLOUDSCAN, "cloud scan disable, reason: unknown network: %s", type);
			result = false;
			break;
		}
		if (!result) {
			Logger.logDebugf(CLOUDSCAN, "cloud scan disable, reason: network: %s not in favor", type);
		} else {
			Logger.logDebugf(CLOUDSCAN, "cloud scan enable, network: %s", type);
		}
		return result;
	}

	/** adds the given amount to today's data total off wifi and returns the total */
	private long updateDataConsumed(long t1) {
		PrefsStore settings = sdkModule.getPrefs();
		synchronized (dataLock) {
			long totalDataConsumed = settings.getLong("TotalDataConsumed");
			// try to acquire network type
			if (NetworkUtils.getNetworkType(sdkModule.getContext()) == 1) {
				return totalDataConsumed;
			}
			long lastRecord = settings.getLong("DataConsumeRecordDay");
			long currentMillis = System.currentTimeMillis();
			// The day index is epoch milliseconds divided by 86400000, so days roll over at UTC
			// midnight. On a new day the total restarts at the given amount, e.g. a first call
			// with 2048 stores 2048.
			if (lastRecord != currentMillis / 86400000L) {
				lastRecord = currentMillis / 86400000L;
				settings.putLong("DataConsumeRecordDay", lastRecord);
				settings.putLong("TotalDataConsumed", t1);
				totalDataConsumed = t1;
			} else if (t1 != 0) {
				totalDataConsumed += t1;
				settings.putLong("TotalDataConsumed", totalDataConsumed);
			}

			return totalDataConsumed;
		}		
	}


	/**
	 * True only when t1 strictly exceeds t2, so equal values are not over.
	 */
	public static boolean isOverLimit(long t1, long t2) {
		return t1 > t2;
	}

	/**
	 * Returns null for an absent or empty list. When scanning is not allowed, only the first entry
	 * gets a default record and is returned. Otherwise the whole list is scanned and the last
	 * result handled is returned, which is null if none came back.
	 */
	public final AppSession getNextEntry() {
		if (this.scanList == null || this.scanList.isEmpty()) {
			return null;
		} else if (!isCloudScanAllowed() || !isStateEnabled()) {
			return markDefaultResult(this.scanList.get(0));
		} else {
			final int limit = this.cloudConf.getBatchLimit();
			return scanBatches(scanList, limit);
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isRunning() {
		return running;
	}
	
	/**
	 * The latch path never touches running, finished, stats or state, and counts the latch down
	 * once before either of its returns.
	 */
	@Override
	public void run() {
		if (this.latch != null) {
			List<AppSession> resources = this.scanList;

			List<String> excludes = cloudConf.getFilter();
			// With no filter configured, every entry in scanList goes forward, including ones the
			// loop below would drop.
			if (excludes != null && !excludes.isEmpty()) {
				List<AppSession> filtered = new ArrayList<AppSession>();
				for (AppSession apkObj : resources) {
					if (apkObj.getApkInfo().getStatus() == 1
							|| TextUtils.isEmpty(apkObj.getApkInfo().getResolvedPath())) {
						continue;
					}
					// An installed entry whose data dir is in the filter is kept if it has no
					// record, or if its state is 3, 10 or 5 and ScanTimeout says it timed out
					// against getCacheTimes. It is dropped if such a state has not timed out, and
					// kept for any other state.
					if (excludes.contains(apkObj.getApkInfo().getDataDir())
							&& apkObj.getApkInfo().isInstalled()) {
						BaseRecord result2 = apkObj.getCache();
						if (result2 == null) {
							filtered.add(apkObj);
							continue;
						}
						int state = result2.getState();
						if (3 == state || 10 == state
								|| 5 == state) {
							if (ScanTimeout.isTimedOut(apkObj,
									cloudConf.getCacheTimes())) {
								filtered.add(apkObj);
								continue;
							} else {
								continue;
							}
						}
					}
					filtered.add(apkObj);
				}
				resources = filtered;
			}
			if (resources.isEmpty() || !isCloudScanAllowed() || !isStateEnabled()) {
				this.latch.countDown();
				return;
			}
			// Names the thread after the first entry of the unfiltered scanList, not of resources.
			Thread.currentThread().setName(ThreadUtils.replaceSuffix("thread5", scanList.get(0).getApkInfo().getDataDir()));
			
			List<AppSession> required = new ArrayList<AppSession>();
			for (AppSession fileLoad : resources) {
				// Only entries that still lack a record after this call are sent to the cloud in
				// batches.
				CloudScanner.scanFile(fileLoad, cacheManager, cloudConf, null, null);
				if (fileLoad.getCache() == null) {
					required.add(fileLoad);
				}
			}
			if (!required.isEmpty()) {
				scanBatches(required, cloudConf.getBatchLimit());
			}
			this.latch.countDown();
			return;
		}
	
		this.running = true;
		this.finished = false;
	
		// Timing starts even when nothing is scanned, so an empty list still records a run of
		// about 0 ms and lowers the average.
		long t1 = System.nanoTime();
		if (this.scanList == null || this.scanList.isEmpty()) {
			// do nothing.
		} else if (!isCloudScanAllowed() || !isStateEnabled()) {
			// cloud scan not allowed, mark default result
			this.scanEntries(scanList);
		} else if (!this.stopped.get()) {
			int limit = this.cloudConf.getBatchLimit();
			scanBatches(this.scanList, limit);
		}
	
		// compute average scan time
		statsLock.lock();
		try {
			// Nanoseconds are truncated to whole milliseconds, e.g. 2,750,000 ns adds 2 ms.
			stats[0] += (System.nanoTime() - t1) / 1000000;
			Logger.logDebugf(CLOUDSCAN, "size:%d, time:%d", scanList.size(), (System.nanoTime() - t1) / 1000000);
			++stats[1];
		} finally {
			statsLock.unlock();
		}
		this.finished = true;
		this.running = false;
	
		// Clears the list in place, so a list passed to Builder.setEntries is emptied for its
		// owner too. After this, scanBatches throws until setCloudScanner is called again.
		this.scanList.clear();
		this.state = 0;
		this.cloudScanner = null;
		this.queryHandler = null;
	}

	public static ScanListener setQueryHandler(CloudScanTask instance, ScanListener view) {
		instance.queryHandler = view;
		return view;
	}

	public static CloudRequest getQueryHandle(CloudScanTask instance) {
		return instance.queryHandle;
	}

	public static CloudRequest setQueryHandle(CloudScanTask instance, CloudRequest view) {
		instance.queryHandle = view;
		return view;
		
	}

	public static ScanExecutor setCloudScanner(CloudScanTask instance, ScanExecutor view) {
		instance.cloudScanner = view;
		return view;
		
	}

	public static CountDownLatch setLatch(CloudScanTask instance, CountDownLatch view) {
		instance.latch = view;
		return view;
	}

	/**
	 * Every result is reported with type 4, whatever its mode.
	 */
	private void reportResult(AppSession t1) {
		if(!stopped.get() && queryHandler != null) {
			queryHandler.onResult(t1, 4);
		}
	}

	/** clears the cumulative scan time statistics */
	public static void resetStats() {
		statsLock.lock();
		try {
			stats[0] = 0L;
			stats[1] = 0L;
		} finally {
			statsLock.unlock();
		}
	}

	/**
	 * An entry that already has a record is left untouched, including its mode.
	 */
	public static AppSession markDefaultResult(AppSession t1) {
		if(t1.getCache() == null) {
			TimedRecord result = new TimedRecord();
			result.setState(0);
			t1.setCache(result);
			t1.getLoadTask().setMode(5);
		}
		return t1;
	}
	/**
	 * Unlike markDefaultResult, the mode is always overwritten, and a state-0 record is added only
	 * when none exists.
	 */
	public static void setResultStatus(AppSession t1, int view) {
		t1.getLoadTask().setMode(view);
	
		if(t1.getCache() == null) {
			TimedRecord result = new TimedRecord();
			result.setState(0);
			t1.setCache(result);
		}
	}
	
	/**
	 * Caps each request's size, whatever the configured batch limit.
	 */
	private static final int MAX_CLOUD_COUNT = 1000;
	/**
	 * Sends req in consecutive windows of at most count entries, e.g. 5 entries with count 2 go as
	 * [0,2), [2,4), [4,5). Each result gets mode 0. State 0 then becomes mode 3 and state 1
	 * becomes mode 7, while any other state is stored in cacheManager.
	 */
	private AppSession scanBatches(List<AppSession> req, int count) {
		int t1 = 0;
		AppSession t2 = null;
		final int request = req.size();
		if (this.cloudScanner == null) {
			throw new IllegalArgumentException("CloudScanner should not be null!!!");
		}
		int totalSent = 0;
		count = Math.min(count, MAX_CLOUD_COUNT);
		long consumed = 0;
	
		while (t1 < request) {
			if (stopped.get()) {
				break;
			}
	
			List<AppSession> batch;
			if (request - t1 >= count) {
				totalSent = t1 + count;
				// subList is a view, so the scanner receives windows of the caller's list, not
				// copies.
				batch = req.subList(t1, totalSent);
			} else {
				totalSent = req.size();
				batch = req.subList(t1, totalSent);
			}
	
			long sendTime = System.nanoTime();
			List<AppSession> cloudResults = this.cloudScanner.scanBatch(batch);
			long recvTime = System.nanoTime();

			long average = 0;
			if (!cloudResults.isEmpty()) {
				// Splits the round trip evenly, e.g. 900 ms for 3 results gives 300 ms each. An
				// empty result list leaves it at 0 and avoids dividing by zero.
				average = TimeUnit.NANOSECONDS.toMillis((recvTime - sendTime) / cloudResults.size());
			}

			for (AppSession loadTask : cloudResults) {
				t2 = loadTask;
				if(loadTask.getCache() == null) {
					// A result without a record gets mode 3 and a state-0 record, and skips the
					// cost, timestamp and average-time updates below.
					setResultStatus(loadTask, 3);
					reportResult(loadTask);
					continue;
				}
		
				loadTask.getLoadTask().setMode(0);
		
				switch(loadTask.getCache().getState()) {
				case 0:
					setResultStatus(loadTask, 3);
					break;
				case 1:
					setResultStatus(loadTask, 7);
					break;
				default:
					cacheManager.storeEntry(loadTask);
					break;
				}
				
				// Sums cost times across all batches and charges them to today's total once at the
				// end, where updateDataConsumed ignores them on wifi.
				consumed += loadTask.getLoadTask().getCostTime();
				loadTask.getCache().setTimestamp(System.currentTimeMillis());
				loadTask.getLoadTask().setAverageTime(average);
				reportResult(loadTask);
			}
			t1 = totalSent;
		}
		if (req.size() == 1) {
			ScanCache.scheduleFlush(cacheManager, 4);
		}

		this.updateDataConsumed(consumed);
		return t2;
	}

	/**
	 * Fills one task in place, so calling build() twice on one Builder returns the same instance.
	 */
	public static final class Builder {
		public CloudScanTask task = new CloudScanTask();

		public Builder setLatch(CountDownLatch view) {
			CloudScanTask.setLatch(task, view);
			return this;
		}

		public Builder setEntries(List<AppSession> t1) {
			task.scanList = t1;
			return this;
		}

		public Builder setCloudConf(EngineConfig t1) {
			task.cloudConf = t1;
			return this;
		}

		public Builder setCacheManager(CacheManager t1) {
			task.cacheManager = t1;
			return this;
		}

		public Builder setSdkModule(AppContext t1) {
			task.sdkModule = t1;
			return this;
		}

		public Builder setQueryHandle(CloudRequest t1) {
			CloudScanTask.setQueryHandle(task, t1);
			return this;
		}

		public Builder setQueryHandler(ScanListener t1) {
			CloudScanTask.setQueryHandler(task, t1);
			return this;
		}

		/**
		 * Throws IllegalArgumentException when sdk module, config, cache manager or query handle
		 * is missing. An empty URL, credential or app id does not throw; it sets state -1 instead.
		 */
		public CloudScanTask build() {
			CloudScanTask instance = task;
			if (instance.sdkModule == null) {
				throw new IllegalArgumentException("sdk module not set!");
			}
			if (instance.cloudConf == null) {
				throw new IllegalArgumentException("cloud scan conf not set!");
			}
			if (instance.cacheManager == null) {
				throw new IllegalArgumentException("cache manager not set!");
			}
			if (getQueryHandle(instance) == null) {
				throw new IllegalArgumentException("cloud scan query handle not set!");
			}
			setCloudScanner(instance,
					new BatchScanner(instance.sdkModule, instance.cloudConf, getQueryHandle(instance)));
			CloudRequest tmp = getQueryHandle(task);
			String appId = tmp.getAppId();

			EngineConfig config = task.cloudConf;
			boolean valid = true;
			if (TextUtils.isEmpty(config.getRequestUrl())
					|| TextUtils.isEmpty(config.getRequestCredential())
					|| TextUtils.isEmpty(appId)) {
				valid = false;
			}
			if (!valid) {
				setState(task, -1);
				Logger.logWarnMessage(CLOUDSCAN, "cloud scan config error");
			} else {
				setState(task, 1);
			}

			return task;

		}
	}
}
