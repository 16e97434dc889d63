/*
 * Packs four report fields into a "#&#"-joined string passed through Hasher.encode, and reverses
 * that in decodeAndDispatch to rebuild a report by type and enqueue it in PendingTaskQueue.
 */
package com.sec.engine.report;

import android.text.TextUtils;

import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.log.upload.PendingTaskQueue;
import com.sec.engine.util.Hasher;

/**
 * Encode/decode logic for report messages.
 *
 * Wire format: "{time}#&#{errorCodeOrSdkReport}#&#{packageName}#&#{desc}"
 *
 */
public final class ReportCodec {

    /**
     * Encode report fields into a single encoded string for storage/transmission.
     */
    public static String encodeMessage(String packageName, int errorCodeOrSdkReport,
                                       String desc, long time) {
        // A null package or desc becomes empty, so the text always has four fields: time 100, code
        // 5, null package and desc "x" give "100#&#5#&##&#x".
        StringBuilder sb = new StringBuilder();
        sb.append(time).append("#&#")
          .append(errorCodeOrSdkReport).append("#&#")
          .append(packageName != null ? packageName : "").append("#&#")
          .append(desc != null ? desc : "");
        return Hasher.encode(sb.toString());
    }

    /**
     * Decode an encoded message and reconstruct the appropriate report type,
     * then delegate to PendingTaskQueue for delivery.
     *
     * @param sdkReportType 1=timed feedback report, 2=count report, 3=source count report
     * @param encryptInfo The encoded message
     */
    public static void decodeAndDispatch(int sdkReportType, String encryptInfo) {
        String decodeInfo = Hasher.decode(encryptInfo);
        if (TextUtils.isEmpty(decodeInfo))
            return;
        // A limit of -1 keeps trailing empty strings, so an empty desc still yields four chunks; a
        // field containing "#&#" adds chunks and the message is dropped.
        String[] chunks = decodeInfo.split("#&#", -1);
        if (chunks.length != 4)
            return;

        BaseReport baseRep = null;
        // Chunks are read by position, and each type uses them differently; an unknown type leaves
        // baseRep null, and a malformed number drops the message, so in both cases nothing is
        // enqueued.
        try {
            switch (sdkReportType) {
                case 1: {
                    baseRep = FeedbackReporter.createTimedReport(
                            chunks[2],
                            Integer.parseInt(chunks[1]),
                            chunks[3],
                            Long.parseLong(chunks[0]));
                    break;
                }
                case 2: {
                    baseRep = FeedbackReporter.createCountReport(
                            Integer.parseInt(chunks[1]),
                            Integer.parseInt(chunks[2]),
                            Integer.parseInt(chunks[3]),
                            Long.parseLong(chunks[0]));
                    break;
                }
                case 3: {
                    baseRep = new SourceCountReport(
                            chunks[2],
                            Integer.parseInt(chunks[1]),
                            Integer.parseInt(chunks[3]),
                            Long.parseLong(chunks[0]));
                    break;
                }
            }
        } catch (NumberFormatException e) {
            return;
        }

        if (baseRep != null) {
            PendingTaskQueue.enqueue(baseRep);
        }
    }
}
