/*
 * Reads typed settings from a ChainedConfig by dotted key, with every lookup going through
 * getValue. getString keeps only String values, and getList and getCssvnl keep only non-empty JSON
 * arrays. Numeric reads parse that string and fall back to a default when the key is absent or not
 * a number. Some results are scaled before returning: megabytes to bytes, hours to milliseconds,
 * kilobytes to bytes.
 */
package com.sec.engine.config3;

import com.sec.engine.config.ChainedConfig;
import com.sec.engine.scan.flags.FlagChecker;
import com.sec.engine.scan.flags.ModeFlags;
import com.sec.engine.scan.flags.StatusFlags;
import com.sec.engine.scan.flags.TypeFlags;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

@SuppressWarnings("rawtypes")
public final class EngineConfig {
    public final ChainedConfig source;

    public EngineConfig(ChainedConfig chainedConfig) {
        this.source = chainedConfig;
    }

    @SuppressWarnings("unchecked")
    public final Set<String> getCssvnl() {
        Object value = getValue("sdk.cssvnl");
        if (value instanceof JSONArray) {
            JSONArray jSONArray = (JSONArray) value;
            int length = jSONArray.length();
            if (length > 0) {
                Set copyOnWriteArraySet = new CopyOnWriteArraySet();
                for (int i = 0; i < length; i++) {
                    copyOnWriteArraySet.add(jSONArray.optString(i));
                }
                return copyOnWriteArraySet;
            }
        }
        return null;
    }

    public final int getScanOpt() {
        return parseIntOrDefault("av.engineOption.scanOpt", 0, "scan opt");
    }

    public final int getCategory() {
        return parseIntOrDefault("av.engineOption.category", 0, "scan category");
    }

    public final int getMinTime() {
        return parseIntOrDefault("av.output.minTime", 0, "min time");
    }

    public final int getMaxTime() {
        return parseIntOrDefault("av.output.maxTime", 0, "max time");
    }

    /**
     * A non-numeric value gives flags 0, and so does a missing key, because Integer.parseInt(null)
     * throws NumberFormatException; getCloudAvailable, getTrust and getKeyOption use the same
     * fallback.
     */
    public final ModeFlags getExtraOutput() {
        int i;
        String string = getString("av.output.extra");
        try {
            i = Integer.parseInt(string);
        } catch (NumberFormatException unused) {
            i = 0;
        }
        return new ModeFlags(i);
    }

    /**
     * The value is in megabytes with default 500 and is widened to long before multiplying, so
     * large values do not overflow int: 500 gives 524288000 bytes.
     */
    public final long getCloudMaxSizeBytes() {
        return ((long) parseIntOrDefault("av.cloudScan.maxSize", 500, "cloud max size")) * 1048576;
    }

    public final FlagChecker getCloudAvailable() {
        int i;
        String string = getString("av.cloudScan.available");
        try {
            i = Integer.parseInt(string);
        } catch (NumberFormatException unused) {
            i = 0;
        }
        return new FlagChecker(i);
    }

    // hours converted to millis; white, gray and black fall back to the common cache time when unset
    public final long[] getCacheTimes() {
        long[] jArr = new long[3];
        long cacheTime = ((long) parseIntOrDefault("av.cloudScan.cacheTime", 0, "cloud cache time")) * 3600000L;
        // Integer.MIN_VALUE marks an unset key, so a configured value equal to it also counts as
        // unset. Example: cacheTime 24 and white 2 give 7200000 ms for white and 86400000 ms for
        // gray and black.
        int whiteTime = parseIntOrDefault("av.cloudScan.cacheTime.white", Integer.MIN_VALUE, "cloud cache time");
        if (whiteTime == Integer.MIN_VALUE) {
            jArr[0] = cacheTime;
        } else {
            jArr[0] = ((long) whiteTime) * 3600000L;
        }
        int grayTime = parseIntOrDefault("av.cloudScan.cacheTime.gray", Integer.MIN_VALUE, "cloud cache time");
        if (grayTime == Integer.MIN_VALUE) {
            jArr[1] = cacheTime;
        } else {
            jArr[1] = ((long) grayTime) * 3600000L;
        }
        int blackTime = parseIntOrDefault("av.cloudScan.cacheTime.black", Integer.MIN_VALUE, "cloud cache time");
        if (blackTime == Integer.MIN_VALUE) {
            jArr[2] = cacheTime;
        } else {
            jArr[2] = ((long) blackTime) * 3600000L;
        }
        return jArr;
    }

    public final int getCacheMaxRecord() {
        return parseIntOrDefault("av.cloudScan.cache.maxRecord", 500, "cloud max record");
    }

    public final List<String> getFilter() {
        return getList("av.cloudScan.filter");
    }

    public final String getRequestUrl() {
        return getString("av.cloudScan.request.url");
    }

    public final String getSecurityRequestUrl() {
        return getString("av.cloudScan.securityRequest.url");
    }

    public final String getRequestCredential() {
        return getString("av.cloudScan.request.credential");
    }

    public final int getRequestTimeout() {
        return parseIntOrDefault("av.cloudScan.request.timeout", 2500, "request timeout");
    }

    public final int getSingleRequestTimeout() {
        return parseIntOrDefault("av.cloudScan.request.timeout.single", 2000, "request single timeout");
    }

    public final int getRetryCount() {
        return parseIntOrDefault("av.cloudScan.request.retryCount", 2, "request retry count");
    }

    public final int getRetryDelay() {
        return parseIntOrDefault("av.cloudScan.request.retryDelay", 500, "request retry delay");
    }

    public final long getMobileDataLimit() {
        // The value is in kilobytes, e.g. 2048 gives 2097152 bytes; the default -1 stays negative
        // and becomes -1024.
        return ((long) parseIntOrDefault("av.cloudScan.mobileDataLimit", -1, "data limit")) * 1024;
    }

    public final TypeFlags getTrust() {
        int i;
        String string = getString("av.cloudScan.trust");
        try {
            i = Integer.parseInt(string);
        } catch (NumberFormatException unused) {
            i = 0;
        }
        return new TypeFlags(i);
    }

    public final int getBatchLimit() {
        return parseIntOrDefault("av.cloudScan.batchLimit", 100, "batch limit");
    }

    public final StatusFlags getKeyOption() {
        int i;
        String string = getString("av.cloudScan.keyOpt");
        try {
            i = Integer.parseInt(string);
        } catch (NumberFormatException unused) {
            i = 0;
        }
        return new StatusFlags(i);
    }

    /**
     * Parsed as long, unlike the int settings, so values above Integer.MAX_VALUE are accepted; a
     * missing or malformed value falls back to 3145728.
     */
    public final long getMd5MaxSize() {
        String string = getString("av.cloudScan.md5MaxSize");
        if (string == null) {
            return 3145728;
        }
        try {
            return Long.parseLong(string);
        } catch (NumberFormatException unused) {
            return 3145728;
        }
    }

    /**
     * Only the bit with value 4 is tested, e.g. 6 gives true and 3 gives false.
     */
    public final boolean isConnectionClose() {
        return (parseIntOrDefault("sdk.http.connection", 0, "connection close") & 4) != 0;
    }

    public final int getTotalScanLogSwitch() {
        return parseIntOrDefault("av.totalScan.log.timeLimit", 0, "total scan log switch");
    }

    public final int getVirusNameLimit() {
        return parseIntOrDefault("sdk.vnlul", 100, "virus name limit");
    }

    public final List<String> getFcl() {
        return getList("sdk.fcl");
    }

    /**
     * Returns the default when the key is missing, when its value is not a String (a JSON number
     * included), or when the string does not parse as an int.
     */
    private int parseIntOrDefault(String key, int defaultValue, String str) {
        String string = getString(key);
        if (string == null) {
            return defaultValue;
        }

        try {
            defaultValue = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            String.format("parse %s failed", str);
        }
        return defaultValue;
    }

    @SuppressWarnings("unchecked")
    private List<String> getList(String key) {
        Object value = getValue(key);
        if (value instanceof JSONArray) {
            JSONArray jSONArray = (JSONArray) value;
            int length = jSONArray.length();
            if (length > 0) {
                List copyOnWriteArrayList = new CopyOnWriteArrayList();
                for (int i = 0; i < length; i++) {
                    copyOnWriteArrayList.add(jSONArray.optString(i));
                }
                return copyOnWriteArrayList;
            }
        }
        return null;
    }

    /**
     * Any non-String value, including numbers and JSON arrays, yields null.
     */
    private String getString(String key) {
        Object value = getValue(key);
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    /**
     * Returns the raw object so callers can inspect values that the typed getters would filter out
     * by type.
     */
    public final Object getValue(String key) {
        return this.source.get(key);
    }
}
