/*
 * Common base for feedback reports. Each subclass fills body, mostly in its constructor.
 * buildReport turns the report into one "#FB;" line carrying an id or timestamp, the session id,
 * the extra info and the Base64 body.
 */
package com.sec.engine.report;

import android.util.Base64;

import com.sec.engine.core.SdkGlobals;
import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.util.Charsets;
import com.sec.engine.util.StringUtil;

/**
 * 基本反馈类
 */
public abstract class FeedbackBaseReport extends BaseReport {
    public String extraInfo;
    public long timestamp;
    public String body;

    public abstract String buildBody();

    public FeedbackBaseReport() {
    }

    /**
     * Returns 0 for anything that is not a String or does not parse as a long. For example, "12"
     * gives 12, while "x" or an Integer gives 0.
     */
    public static long parseLongOrZero(final Object o) {
        if (!(o instanceof String)) {
            return 0L;
        }
        try {
            return Long.parseLong((String) o);
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }


    @Override
    public final String buildReport() {
        // A timestamp of 0 puts the default id here; any other timestamp is written in hex, so 255
        // becomes "ff". The body is UTF-8 encoded and Base64 without line breaks, and it must be
        // non-null by this point.
        return "#FB;" + (timestamp == 0L ? getDefaultId() : Long.toHexString(timestamp)) + ';'
                + SdkGlobals.getSessionId() + ';' +
                StringUtil.orEmpty(extraInfo) + ';' +
                Base64.encodeToString(body.getBytes(Charsets.UTF8),
                        Base64.NO_WRAP);
    }
}
