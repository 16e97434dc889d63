/*
 * Limits the log bytes uploaded per day over mobile data; wifi is unlimited and no connection
 * allows nothing. selectFiles takes candidate files in order until the day's running total would
 * reach the mobile limit, caching each chosen file's size. recordSent and recordSentBatch later
 * add those cached sizes plus metadata bytes to the total. The total sits in a static field shared
 * by every instance and is saved in preferences under a per-day key. selectFiles must run before
 * the record methods for a file's size to be counted.
 */
package com.sec.engine.log.upload;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.PrefsStore;
import com.sec.engine.util.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DailyTrafficLimiter extends SendThrottle {
    public final Map<String, Long> fileSizes = new ArrayMap<>();
    public String currentDay;
    /**
     * -1 means not yet loaded from preferences, which makes loadTodayBytes read it.
     */
    public static long sentBytesToday = -1;

    public DailyTrafficLimiter(AppContext context) {
        super(context);
    }

    private boolean refreshIfMobile() {
        if (!NetworkUtils.isMobileConnected(getContext().getContext())) {
            return false;
        }
        loadTodayBytes();
        return true;
    }

    private synchronized void loadTodayBytes() {
        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = sdf.format(new Date(now));
        // Reloads when the formatted local day differs from the cached one, so the count starts
        // over under a new key at midnight in the default time zone.
        if (!TextUtils.equals(this.currentDay, today) || sentBytesToday == -1) {
            this.currentDay = today;
            sentBytesToday = getContext().getPrefs().getLong(String.format("log_send_bytes_%s", new Object[]{today}));
        }
    }

    @Override
    public final boolean isSendable(File file) {
        // Files shorter than 20 bytes are never sent.
        return file.exists() && file.length() >= 20;
    }

    @Override
    public final void recordSentBatch(List<File> files, long metaBytes) {
        if (refreshIfMobile()) {
            long total = 0;
            for (File f : files) {
                Long cached = this.fileSizes.get(f.getAbsolutePath());
                if (cached != null) {
                    // Files that selectFiles did not choose have no cached size and add nothing,
                    // not even metaBytes.
                    total += cached + metaBytes;
                }
            }
            addSentBytes(total);
        }
    }

    @Override
    public final List<File> selectFiles(List<File> candidates, long metaBytes) {
        if (NetworkUtils.isWifiConnected(getContext().getContext())) {
            return candidates;
        }

        List<File> selected = new ArrayList<>();
        if (!NetworkUtils.isMobileConnected(getContext().getContext())) {
            return selected;
        }
        loadTodayBytes();
        long totalLocal = 0;
        for (File f : candidates) {
            long fileSize = f.length();
            totalLocal += fileSize + metaBytes;
            // Each file costs its length plus metaBytes, and the loop stops at the first file that
            // reaches the limit, e.g. with 90000 already sent, a 102400 limit and metaBytes 100, a
            // 12000-byte file brings the total to 102100 and is taken, and a following 500-byte
            // file brings it to 102700 and ends the loop.
            if (sentBytesToday + totalLocal >= getMobileLimit()) {
                break;
            }
            this.fileSizes.put(f.getAbsolutePath(), Long.valueOf(fileSize));
            selected.add(f);
        }
        return selected;
    }

    @Override
    public final void recordSent(File file, long metaBytes) {
        if (refreshIfMobile()) {
            Long cached = this.fileSizes.get(file.getAbsolutePath());
            // Unlike the batch method, an uncached file here still counts its metaBytes.
            addSentBytes((cached != null ? cached : 0L) + metaBytes);
        }
    }

    private synchronized void addSentBytes(long bytes) {
        sentBytesToday += bytes;
        AppContext context = getContext();
        PrefsStore store = context.getPrefs();
        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        store.putLong(String.format("log_send_bytes_%s", new Object[]{sdf.format(new Date(now))}), sentBytesToday);
        // Deletes the previous day's key so that only today's count stays stored; keys older than
        // that are left in place.
        store.remove(String.format("log_send_bytes_%s", new Object[]{sdf.format(new Date(now - 86400000))}));
    }
}
