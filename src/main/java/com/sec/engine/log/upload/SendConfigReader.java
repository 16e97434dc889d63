/*
 * Reads upload settings from a ChainedConfig by dotted key and converts them, with defaults. A
 * missing, empty or unparsable value falls back: 23 hours for the log and heartbeat periods,
 * strict mode on, a mobile limit of 100 KB and 30 logs per request.
 */
package com.sec.engine.log.upload;

import android.text.TextUtils;

import com.sec.engine.config.ChainedConfig;

public final class SendConfigReader {
    public final ChainedConfig config;

    public SendConfigReader(ChainedConfig config) {
        this.config = config;
    }

    /**
     * A non-String value under these keys makes the casts in the getters throw ClassCastException;
     * only getLogUrl checks the type.
     */
    private Object getValue(final String path) {
        if (!TextUtils.isEmpty(path) && this.config != null) {
            return this.config.get(path);
        }
        return null;
    }

    public final Long getLogPeriod() {
        // Hours become milliseconds, e.g. the default 23 gives 82800000.
        return parseLong((String) getValue("sdk.logPeriod"), 23L) * 3600L * 1000L;
    }

    public final Long getHeartBeatPeriod() {
        return parseLong((String) getValue("sdk.heartBeatPeriod"), 23L) * 3600L * 1000L;
    }

    public final boolean isStrictMode() {
        return parseInt((String) getValue("sdk.logInStrictMode"), 1) == 1;
    }

    public final Long getMobileLimit() {
        // The setting is in kilobytes, so the default 100 gives 102400 bytes.
        return parseLong((String) getValue("sdk.mobileRestrict"), 100L) * 1024L;
    }

    public final int getLogLimitPerRequest() {
        return parseInt((String) getValue("sdk.logLimPerReq"), 30);
    }

    public static Long parseLong(String value, long defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public static int parseInt(String value, int defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public final String getLogUrl() {
        Object val = getValue("sdk.logUrl");
        if (val instanceof String) {
            return (String) val;
        }
        return null;
    }
}
