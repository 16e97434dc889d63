/*
 * Base for feedback reports about one app session. Subclasses supply their own JSON through
 * buildExtra, and buildDeviceInfo wraps it with the session's APK details under keys taken from
 * the shared ReportKeyTable array. When the lowest bit of flags is set, the constructor copies the
 * session config's hash into extraInfo, which FeedbackBaseReport writes into the report line. Two
 * nested holders name entries of that keys array as constants.
 */
package com.sec.engine.report;

import org.json.JSONException;
import org.json.JSONObject;

import com.sec.engine.app.info.ApkInfo;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.ConfigRecord;
import com.sec.engine.report.keys.ReportKeyTable;

/**
 * 应用信息反馈基类
 */
public abstract class DeviceInfoReport extends FeedbackBaseReport {
    public final AppSession deviceSource;
    public final String category;
    public final int flags;

    /**
     * Called by buildDeviceInfo to fill the first entry; each subclass returns the JSON specific
     * to its category.
     */
    public abstract JSONObject buildExtra();

    public DeviceInfoReport(final AppSession source, final String category, final int flags) {
        this.deviceSource = source;
        this.category = category;
        this.flags = flags;
        // Only the lowest flag bit is checked: flags 1 or 3 copy the hash, while 0 or 2 leave
        // extraInfo unset. A null source or config also leaves it unset.
        if ((flags & 1) != 0) {
            if (source != null) {
                ConfigRecord config = source.getConfig();
                if (config != null) {
                    extraInfo = config.getHash();
                }
            }
        }
    }

    /**
     * Returns an empty object when there is no session, so callers get a JSONObject rather than
     * null.
     */
    public final JSONObject buildDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        AppSession source = this.deviceSource;
        if (source != null) {
            ApkInfo apkInfo = source.getApkInfo();
            // Size and update time are stored as strings, not numbers. If any put throws, the
            // remaining keys are skipped and the partly filled object is returned.
            try {
                deviceInfo.put(DeviceInfoKeys.getFirstKey(), buildExtra());
                deviceInfo.put(DeviceInfoKeys.getSecondKey(), apkInfo.getApkPath());
                deviceInfo.put(DeviceInfoKeys.getThirdKey(), String.valueOf(apkInfo.getApkSize()));
                deviceInfo.put(DeviceInfoKeys.getFourthKey(), apkInfo.getPackageName());
                deviceInfo.put(DeviceInfoKeys.getFifthKey(), apkInfo.getDataDir());
                deviceInfo.put(DeviceInfoKeys.getSixthKey(), apkInfo.getVersionName());
                deviceInfo.put(DeviceInfoKeys.getSeventhKey(), String.valueOf(apkInfo.getUpdateTime()));
                deviceInfo.put(DeviceInfoKeys.getEighthKey(), apkInfo.getProcessName());
                deviceInfo.put(DeviceInfoKeys.getNinthKey(), apkInfo.getInstaller());
                deviceInfo.put(DeviceInfoKeys.getTenthKey(), apkInfo.getClassName());
                deviceInfo.put(DeviceInfoKeys.getEleventhKey(), apkInfo.getResourcePath());
                deviceInfo.put(DeviceInfoKeys.getTwelfthKey(), apkInfo.getDexPath());
                deviceInfo.put(DeviceInfoKeys.getThirteenthKey(), apkInfo.getSharedUserId());
            } catch (JSONException ignored) {
            }
        }
        return deviceInfo;
    }

    /**
     * Names keys[0] to keys[12] for the thirteen device entries, in the order buildDeviceInfo
     * writes them.
     */
    public static final class DeviceInfoKeys implements ReportKeyTable {
        public static final String firstKey = keys[0];
        public static final String secondKey = keys[1];
        public static final String thirdKey = keys[2];
        public static final String fourthKey = keys[3];
        public static final String fifthKey = keys[4];
        public static final String sixthKey = keys[5];
        public static final String seventhKey = keys[6];
        public static final String eighthKey = keys[7];
        public static final String ninthKey = keys[8];
        public static final String tenthKey = keys[9];
        public static final String eleventhKey = keys[10];
        public static final String twelfthKey = keys[11];
        public static final String thirteenthKey = keys[12];

        public static String getFirstKey() {
            return firstKey;
        }

        public static String getSecondKey() {
            return secondKey;
        }

        public static String getThirdKey() {
            return thirdKey;
        }

        public static String getFourthKey() {
            return fourthKey;
        }

        public static String getFifthKey() {
            return fifthKey;
        }

        public static String getSixthKey() {
            return sixthKey;
        }

        public static String getSeventhKey() {
            return seventhKey;
        }

        public static String getEighthKey() {
            return eighthKey;
        }

        public static String getNinthKey() {
            return ninthKey;
        }

        public static String getTenthKey() {
            return tenthKey;
        }

        public static String getEleventhKey() {
            return eleventhKey;
        }

        public static String getTwelfthKey() {
            return twelfthKey;
        }

        public static String getThirteenthKey() {
            return thirteenthKey;
        }
    }

    /**
     * Names the first two entries of the same keys array, so primaryKey and secondaryKey equal
     * firstKey and secondKey above.
     */
    public static final class ReportKeys implements ReportKeyTable {
        public static final String primaryKey = keys[0];
        public static final String secondaryKey = keys[1];
    }
}
