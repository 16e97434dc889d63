/*
 * Decides when to gather and send a device-identifier report, and supplies the package list it can
 * use. collectIfDue reads the first config and limits itself by a period measured from "ct_time".
 * It joins brand packages, a package list and an optional hash into one string. It skips sending
 * when that string's hashCode matches the last one sent and the longer window since "wt_time" has
 * not passed. After sending, it stores the new hash and the start of the current day. collectIfDue
 * is synchronized, so overlapping calls on one collector run one at a time.
 */
package com.sec.engine.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.sec.engine.helper.EngineInfoProvider;
import com.sec.engine.core.AppContext;
import com.sec.engine.log.upload.LogSender;
import com.sec.engine.util.PackageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 设备标识收集类，继承环境信息读取工具类
 */
public abstract class AidCollector extends EngineInfoProvider {
    private static final int MAX_PACKAGE_REPORT_SIZE = 10;
    //包信息列表
    public List<PackageInfo> packages;

    /**
     * 获取当天的0点时间
     *
     * @param time 当前时间
     * @return 当天0点时间，long类型
     */
    public static long startOfDay(long time) {
        // Stays 0 when parsing fails, so the caller then gets the epoch rather than an exception.
        long start = 0;
        // Formatting to yyyyMMdd and parsing back drops the time of day in the default time zone,
        // so 14:30 on a day becomes 00:00 of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String day = sdf.format(new Date(time));
        try {
            Date startDay = sdf.parse(day);
            if (startDay != null) {
                start = startDay.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return start;

    }

    @Override
    public final List<String> getIntentPackages() {
        List<String> result = new ArrayList<>();
        Context ctx = getContext();
        if (ctx == null) {
            return result;
        }
        int cnt = 0;
        // The installed list is fetched once and cached in packages, and later calls reuse it.
        if (packages == null) {
            packages = PackageUtil.getInstalledPackages(ctx, 0);
        }
        for (PackageInfo pkg : packages) {
            boolean isSystemPKG = (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // Keeps only system packages that were updated after install, meaning their last
            // update time differs from their first install time.
            if (isSystemPKG && pkg.lastUpdateTime != pkg.firstInstallTime) {
                result.add(pkg.packageName);
                // Stops at the tenth match, so at most MAX_PACKAGE_REPORT_SIZE names are returned.
                if (++cnt == MAX_PACKAGE_REPORT_SIZE) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public final List<String> getExtraPackages() {
        return Collections.emptyList();
    }

    public final synchronized boolean collectIfDue() {
        AppContext config = getFirstConfig();
        // Needs a config, an app version and prefs, because the version also feeds computeHash
        // below.
        if (config == null || config.getAppId().getVersion() == null || config.getPrefs() == null) {
            return false;
        }
        final long now = System.currentTimeMillis();
        long ciInterval = getConfigLong(config, "sdk.amin.period");
        // A missing or non-positive period falls back to 3600 seconds, which becomes 3600 * 1000
        // ms, or one hour.
        if (ciInterval <= 0) {
            ciInterval = 3600;
        }
        ciInterval *= 1000;
        boolean needCollect = now - config.getPrefs().getLong("ct_time") >= ciInterval;
        if (!needCollect) {
            return false;
        }
        String getBrandPackages = getBrandPackages(config);
        String pkgList = getPackageList(config);
        String hashKey = "";
        // The hash part is computed only when isAextMode allows it, and it is told whether the
        // brand package string is empty.
        if (isAextMode(config, TextUtils.isEmpty(getBrandPackages))) {
            hashKey = computeHash(config.getAppId().getVersion());
        }
        // The collect time is stored before the empty check, so a run that sends nothing still
        // waits a full period before the next try.
        config.getPrefs().putLong("ct_time", now);
        final String getBrandPackages_pkgList = getBrandPackages.concat(pkgList);
        final String getBrandPackages_pkgList_hashKey = getBrandPackages_pkgList.concat(hashKey);
        if (TextUtils.isEmpty(getBrandPackages_pkgList_hashKey)) {
            return false;
        }
        // Only the 32-bit String hashCode, widened to long, is kept, so two strings with equal
        // hash codes count as unchanged.
        long hx = getBrandPackages_pkgList_hashKey.hashCode();
        long brandPackages = config.getPrefs().getLong("aid_hx");
        long wt = System.currentTimeMillis();
        if (hx == brandPackages) {
            // When the content is unchanged, it is resent only after sdk.amax.period days, default
            // 1. One day gives 86400 * 1000 = 86,400,000 ms since wt_time.
            long wi = getConfigLong(config, "sdk.amax.period");
            if (wi <= 0) {
                wi = 1;
            }
            wi *= 86400 * 1000;
            if (wt - config.getPrefs().getLong("wt_time") <= wi) {
                return false;
            }
        }
        AidReport report = new AidReport();
        report.setPrimaryId(getBrandPackages);
        report.setSecondaryId(pkgList);
        report.setTertiaryId(hashKey);
        LogSender.submit(report);
        config.getPrefs().putLong("aid_hx", hx);
        // wt_time stores the start of today, not now. With a 1-day window, unchanged content can
        // go out again on the next day's first due run.
        long startT = startOfDay(wt);
        config.getPrefs().putLong("wt_time", startT);
        return true;
    }
}
