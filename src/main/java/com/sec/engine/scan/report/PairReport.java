/*
 * Reports a local APK record together with the cached record for the same file as one "#FB" log
 * line. sendPairIfCloud looks up the cached record in the "av" module's result cache. If none is
 * found, it builds a path-only record from a hash entry, then submits a PairReport. buildReport
 * serializes both records into comma-separated strings and wraps them in a JSON object with id
 * 102. It then appends that object, Base64-encoded, after the engine version, session id and
 * signature library version.
 */
package com.sec.engine.scan.report;

import android.text.TextUtils;
import android.util.Base64;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.scan3.ScanFileUtils;
import com.sec.engine.app.info.ApkInfo;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.FileHashEntry;
import com.sec.engine.security.AVLA;
import com.sec.engine.log.upload.LogSender;
import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.util.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PairReport extends BaseReport {

    public final ApkInfo cloudInfo;
    public final ApkInfo localInfo;

    /**
     * Arguments are local first, then cloud, the same order buildPair and the JSON array use.
     */
    public PairReport(ApkInfo localInfo, ApkInfo cloudInfo) {
        this.localInfo = localInfo;
        this.cloudInfo = cloudInfo;
    }

    /**
     * Returns null if either record is missing, either serializes empty, or JSON building fails.
     * Otherwise it returns the shape {"id":102,"dt":[phone,cloud]}.
     */
    public static String buildPair(ApkInfo appResultPhone, ApkInfo appResultCloud) {
        if(appResultPhone == null || appResultCloud == null) return null;
        String stringPhone = serialize(appResultPhone);
        String stringCloud = serialize(appResultCloud);
        if (TextUtils.isEmpty(stringPhone) || TextUtils.isEmpty(stringCloud)) return null;
        JSONObject jSonSub = new JSONObject();
        try {
            jSonSub.put("id", 102);
            JSONArray jSonDt = new JSONArray();
            jSonDt.put(stringPhone);
            jSonDt.put(stringCloud);
            jSonSub.put("dt", jSonDt);
            jSonSub.toString();
            return jSonSub.toString();
        } 
        catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    public final String buildReport() {
        ReportBuilder report = new ReportBuilder();
        String pairString = buildPair(this.localInfo, this.cloudInfo);
        // With no pair, the report is the builder's empty text.
        if (TextUtils.isEmpty(pairString)) {
            return report.toString();
        }
        report.appendField("#FB")
                .appendEncodedField(BaseReport.getEngineVersion())
                .appendEncodedField(SdkGlobals.getSessionId())
                .appendEncodedField(AVLA.getInstance().getSigLibVersion())
                .append(Base64.encodeToString(pairString.getBytes(Charsets.UTF8), 2));
        report.toString();
        return report.toString();
    }

    public static String serialize(ApkInfo appResult) {
        if (appResult == null) return null;
        // Thirteen fields are joined in a fixed order. A null field appears as "null", and commas
        // inside a value are not escaped.
        return appResult.getApkPath() + "," + appResult.getApkSize() + "," + appResult.getLastModified() + "," +
                appResult.getPackageName() + "," + appResult.getDataDir() + "," + appResult.getVersionName() + "," +
                appResult.getUpdateTime() + "," + appResult.getProcessName() + "," + appResult.getInstaller() + "," +
                appResult.getClassName() + "," + appResult.getResourcePath() + "," + appResult.getDexPath() + "," +
                appResult.getSharedUserId();
    }

    // Sends the local scan info paired with the cached info for the same file.
    public static void sendPairIfCloud(AppSession appResult) {
        // Only verified sessions are paired.
        if (appResult == null || !appResult.isVerified()) return;
        AppContext context = SdkRegistry.getModule("av");
        CacheManager appCache;
        // The cache is used only when the registered "av" module is a ScanManager; otherwise the
        // call ends below.
        if (context instanceof ScanManager) appCache = ((ScanManager) context).getResultCache();
        else appCache = null;
        if (appCache == null) return;

        ApkInfo apkInfoCloud;
        ApkInfo apkInfoPhone = appResult.getApkInfo();
        // The file id from the APK path, computed with flag false, is the key for both cache
        // lookups.
        String apkHash = ScanFileUtils.getFileIdWithFlag(apkInfoPhone.getApkPath(),false);
        apkInfoCloud = appCache.getAppInfo(apkHash);
        // When no full record is cached, a hash entry supplies a minimal record that holds only
        // the id and path.
        if(apkInfoCloud == null) {
            if(appCache != null && !TextUtils.isEmpty(apkHash)) {
                FileHashEntry apkInfoRow = appCache.getListener(apkHash);
                if(apkInfoRow != null) {
                    apkInfoCloud = new ApkInfo(apkHash);
                    apkInfoCloud.setApkPath(apkInfoRow.getPath());
                }
            }
        }
        // Nothing is sent if neither lookup found a record.
        if (apkInfoCloud == null) return;
        LogSender.submit(new PairReport(apkInfoPhone, apkInfoCloud));
    }
}
