package com.sec.engine.cloud.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import com.sec.engine.cloud.result.RiskResult;
import com.sec.engine.scan3.ScanFileUtils;
import com.sec.engine.util.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Scan result cache: memory LRU plus persisted DB result.
 * Entries expire after a number of hours that depends on the risk type.
 */
public final class ResultCache {
    public final ResultStore store;
    public final LruCache<String, RiskResult> memoryCache;

    public int type3Hours;
    public int defaultHours;
    public int type4Hours;

    public ResultCache(Context context, int[] hours) {
        this.store = new ResultStore(context);
        this.memoryCache = new LruCache<>(500);
        setHours(hours);
    }

    /**
     * Warm up the memory cache from the persisted store.
     */
    public final void warmUp() {
        ArrayMap<String, RiskResult> rows = store.loadAll();
        if (rows.isEmpty()) {
            return;
        }
        for (Map.Entry<String, RiskResult> entry : rows.entrySet()) {
            String hash = entry.getKey();
            if (TextUtils.isEmpty(hash)) {
                continue;
            }
            RiskResult result = entry.getValue();
            if (result != null) {
                memoryCache.put(hash, result);
            }
        }
    }

    /**
     * Remove cache rows whose file is gone, whose file changed, or whose time window expired.
     */
    public final void evictExpired() {
        List<String> stale = new ArrayList<>();
        for (Map.Entry<String, RiskResult> entry : memoryCache.snapshot().entrySet()) {
            RiskResult result = entry.getValue();
            String hash = entry.getKey();
            if ((TextUtils.isEmpty(hash)) || result == null) {
                continue;
            }
            if (TextUtils.isEmpty(result.getPath())) {
                continue;
            }
            if (!FileUtils.fileExists(result.getPath())) {
                stale.add(hash);
            } else if (!TextUtils.equals(ScanFileUtils.getFileId(result.getPath()), hash)) {
                stale.add(hash);
            } else {
                // Keep only entries still inside the window for their risk type.
                int riskType = result.getRiskType();
                int hours = riskType == 3 ? type3Hours : riskType == 4 ? type4Hours : defaultHours;
                if (result.getTime() + hours * 3600000L <= System.currentTimeMillis()) {
                    stale.add(hash);
                }
            }
        }
        store.deleteByHashes(stale);
    }

    /**
     * Set the cache windows in hours; anything but a 3-element array resets all of them to 0.
     */
    public final void setHours(int[] hours) {
        boolean valid = hours != null && hours.length == 3;
        this.type3Hours = valid ? clampHours(hours[0]) : 0;
        this.defaultHours = valid ? clampHours(hours[1]) : 0;
        this.type4Hours = valid ? clampHours(hours[2]) : 0;
    }

    /**
     * Clamp to the range 0..72 hours.
     */
    public static int clampHours(int hours) {
        if (hours < 0) {
            return 0;
        }
        return Math.min(hours, 72);
    }
}
