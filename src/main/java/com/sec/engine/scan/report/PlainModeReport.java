/*
 * Reports from a copy of the session that carries over fourteen APK fields and always reports scan
 * mode "P". All other ApkInfo fields, along with the task state, task and cache, stay as a new
 * AppSession sets them.
 */
package com.sec.engine.scan.report;

import com.sec.engine.app.info.ApkInfo;
import com.sec.engine.app.info.AppSession;

public final class PlainModeReport extends ReportBase {
    public PlainModeReport(AppSession appResult) {
        super(appResult);
    }

    @Override
    public final AppSession transform(AppSession appResult) {
        AppSession result = new AppSession();

        ApkInfo apkInfo = appResult.getApkInfo();
        result.getApkInfo().setApkPath(apkInfo.getApkPath());
        result.getApkInfo().setStatus(apkInfo.getStatus());
        result.getApkInfo().setPackageName(apkInfo.getPackageName());
        result.getApkInfo().setDataDir(apkInfo.getDataDir());
        result.getApkInfo().setInstaller(apkInfo.getInstaller());
        result.getApkInfo().setClassName(apkInfo.getClassName());
        result.getApkInfo().setApkSize(apkInfo.getApkSize());
        result.getApkInfo().setVersionName(apkInfo.getVersionName());
        result.getApkInfo().setUpdateTime(apkInfo.getUpdateTime());
        result.getApkInfo().setProcessName(apkInfo.getProcessName());
        result.getApkInfo().setInstallTime(apkInfo.getInstallTime());
        result.getApkInfo().setNativeLibDir(apkInfo.getNativeLibDir());
        result.getApkInfo().setResourcePath(apkInfo.getResourcePath());
        result.getApkInfo().setDexPath(apkInfo.getDexPath());
        return result;
    }

    @Override
    public final String getScanMode() {
        return "P";
    }
}
