/*
 * Runs a batch of app sessions through CloudScanner.scan, retrying after each CloudException with
 * a fixed sleep until a scan succeeds, the configured attempts run out or cancelled is set. Retry
 * count, delay and the risk-category mask are read from EngineConfig once, at construction. When
 * no attempt yields results, the input tasks come back unscanned with a cache flag that records
 * whether any attempt timed out; when a later attempt succeeds, cost times are scaled by the
 * attempt counter.
 */
package com.sec.engine.cloud.scan;

import android.content.Context;

import com.sec.engine.config3.EngineConfig;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.core.AppContext;
import com.sec.engine.util.Logger;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BatchScanner implements ScanExecutor {

    public final Context context;
    public final CloudRequest request;
    public final int retryCount;
    public final long retryDelayMs;
    public final int scanFlags;

    /**
     * Volatile so another thread can stop retries; it is checked only before each attempt, so a
     * scan already in flight still finishes.
     */
    public volatile boolean cancelled;

    public BatchScanner(AppContext context, EngineConfig engineConfig,
            CloudRequest request) {
        this.context = context.getContext();
        this.request = request;

        retryCount = engineConfig.getRetryCount();
        retryDelayMs = engineConfig.getRetryDelay();

        scanFlags = engineConfig.getCategory();
    }

    @Override
    public final List<AppSession> scanBatch(List<AppSession> scanList) {
        List<AppSession> scannedList = null;
        int tryCount = 1;
        boolean timeout = false;
        if (scanList != null && !scanList.isEmpty()) {
            // With retryCount of 0 or less no attempt runs and the tasks come back unscanned; only
            // CloudException is caught, so any other exception leaves the method.
            while (tryCount <= retryCount && !cancelled) {
                try {
                    scannedList = CloudScanner.scan(context, request, scanList, scanFlags);
                    break;

                } catch (CloudException e) {
                    Logger.logWarnThrowable(e);
                    Logger.logDebugf("CloudScan",
                            "exception occur when cloud scan with %s try, try scan after %s ms",
                            tryCount, retryDelayMs);

                    try {
                        // Sleeps even after the final failed attempt; an interrupt only cuts the
                        // wait short.
                        Thread.sleep(retryDelayMs);
                    } catch (InterruptedException ignore) {
                    }

                    tryCount++;
                    // Once any attempt times out the flag stays set, even if later failures have
                    // other causes.
                    if (e.getCause() instanceof SocketTimeoutException) {
                        Logger.logWarn("cloud batch scan timeout");
                        timeout = true;
                    }
                }
            }

            if (scannedList == null || scannedList.isEmpty()) {
                if (!scanList.isEmpty()) {
                    scannedList = new ArrayList<>();
                    for (AppSession scanTask : scanList) {
                        if (scanTask != null) {
                            scanTask.setCacheEnabled(timeout);
                        }
                        scannedList.add(scanTask); // return the tasks unscanned
                    }
                }
            } else if (tryCount != 1) {
                // tryCount is one more than the number of failures, so success on the second
                // attempt doubles each cost time, e.g. 300 ms becomes 600.
                for (AppSession apkInfo : scannedList) {
                    apkInfo.getLoadTask()
                           .setCostTime(apkInfo.getLoadTask().getCostTime() * tryCount);
                }
            }
        } else {
            scannedList = Collections.emptyList();
        }

        return scannedList;
    }

}
