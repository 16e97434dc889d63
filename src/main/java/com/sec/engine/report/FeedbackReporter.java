/*
 * Static entry points that send feedback reports through LogSender.deliver. When delivery returns
 * false, they save a compact record with LogSender.saveLog instead. reportFromThread sends free
 * text tagged with the given string as extra info. reportIfNew maps an action and category to a
 * code and sends it only if that source and code pair is not yet marked in the HD_FB_INFO store.
 */
package com.sec.engine.report;

import android.text.TextUtils;

import com.sec.engine.log.upload.LogSender;
import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.util.Hasher;

/**
 * 反馈上报入口，发送失败时转为原始记录
 */
public final class FeedbackReporter {

    public static BaseReport createTimedReport(final String hash, final int source, final String data, final long timestamp) {
        // Sources 1 and 3 keep their value; any other source, including 2, becomes 2.
        int target = 2;
        if (source == 1) {
            target = 1;
        } else if (source == 3) {
            target = 3;
        }
        return new TimedSourceReport(hash, target, data, timestamp);
    }

    public static void reportFromThread(final String ver, final String text) {
        String threadName = Thread.currentThread().getName();
        boolean v = false;
        if (!TextUtils.isEmpty(threadName)) {
            // Calls made on the thread named thread9_1 return without sending or saving anything.
            if (threadName.equals("thread9_1")) {
                v = true;
            }
        }
        if (v) {
            return;
        }
        if (LogSender.deliver(createTimedReport(ver, 2, text, 0))) {
            return;
        }
        // The fallback record keeps the version, source 2, the text and the current time in
        // seconds.
        LogSender.saveLog(1, ReportCodec.encodeMessage(ver, 2, text, System.currentTimeMillis() / 1000));
    }

    public static void reportIfNew(final int action, final int category, final int source) {
        // Action 9 is never reported.
        if (action == 9) {
            return;
        }
        BaseReport countReport = createCountReport(action, category, source, 0);
        if (countReport == null) {
            return;
        }
        int code = mapCode(action, category);
        // The key has the form source_code, so source 3 with code 51 gives "3_51". A key that is
        // already marked stops here, before any send.
        if (DailyRecordStore.getStore("HD_FB_INFO").checkAndMark(String.valueOf(source).concat("_").concat(String.valueOf(code)))) {
            return;
        }
        if (LogSender.deliver(countReport)) {
            return;
        }
        // The saved fields are joined with "#&#" as seconds#&#action#&#category#&#source, for
        // example t#&#2#&#1#&#3, and then hashed.
        LogSender.saveLog(2, Hasher.hash(String.valueOf(System.currentTimeMillis() / 1000).concat("#&#").concat(String.valueOf(action)).concat("#&#").concat(String.valueOf(category)).concat("#&#").concat(String.valueOf(source))));
    }

    public static BaseReport createCountReport(final int action, final int category, final int source, final long timestamp) {
        int mapCode = mapCode(action, category);
        return mapCode == -1 ? null : new SourceCountReport(null, source, mapCode, timestamp);
    }

    /**
     * Category 1 maps action 2 to 51 and action 27 to 52. Category 2 passes the action through.
     * Everything else gives -1, which createCountReport turns into no report.
     */
    public static int mapCode(final int action, final int category) {
        if (category == 1) {
            if (action == 2) {
                return 51;
            }
            if (action == 27) {
                return 52;
            }
            return -1;
        } else if (category == 2) {
            return action;
        } else {
            return -1;
        }
    }
}
