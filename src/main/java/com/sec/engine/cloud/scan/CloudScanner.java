/*
 * Runs a batch cloud lookup for app sessions and turns each returned type string into a cached
 * verdict on its session. scan builds the request with buildRequest, which calls buildSearchInfo
 * to describe each task under its list index. It posts the request, logs the outcome with
 * reportScan, and reads back one type string per index. filterResultType masks the types the
 * caller's flag set does not ask for. checkResponse shows the error-code contract a response must
 * meet: errCode must be 10000.
 */
package com.sec.engine.cloud.scan;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.scan.flags.StatusFlags;
import com.sec.engine.scan.filter.NameFilter;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.TimedRecord;
import com.sec.engine.scan.util.PatternRules;
import com.sec.engine.log.upload.LogSender;
import com.sec.engine.support.device.UuidProvider;
import com.sec.engine.util.Logger;
import com.sec.engine.util.NetworkUtils;
import com.sec.engine.util.hash.HashEncoder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudScanner {

    /**
     * Keys are stored in lower case so filterResultType can match them against a lower-cased cloud
     * type. Each of the 14 entries holds its own bit, from 1 up to 1 << 13 (8192), so a caller can
     * OR several bits into one scanFlag.
     */
    public static final Map<String, Integer> VIRUS_TYPE_FLAGS;

    static {
        VIRUS_TYPE_FLAGS = new ArrayMap<String, Integer>();
        VIRUS_TYPE_FLAGS.put("Virus".toLowerCase(Locale.US), 1);
        VIRUS_TYPE_FLAGS.put("Worm".toLowerCase(Locale.US), 1 << 1);
        VIRUS_TYPE_FLAGS.put("Trojan".toLowerCase(Locale.US), 1 << 2);
        VIRUS_TYPE_FLAGS.put("G-Ware".toLowerCase(Locale.US), 1 << 3);
        VIRUS_TYPE_FLAGS.put("Tool".toLowerCase(Locale.US), 1 << 4);
        VIRUS_TYPE_FLAGS.put("RiskWare".toLowerCase(Locale.US), 1 << 5);
        VIRUS_TYPE_FLAGS.put("AvTest".toLowerCase(Locale.US), 1 << 6);
        VIRUS_TYPE_FLAGS.put("PornWare".toLowerCase(Locale.US), 1 << 7);
        VIRUS_TYPE_FLAGS.put("PayWare".toLowerCase(Locale.US), 1 << 8);
        VIRUS_TYPE_FLAGS.put("AdWare".toLowerCase(Locale.US), 1 << 9);
        VIRUS_TYPE_FLAGS.put("Warn".toLowerCase(Locale.US), 1 << 10);
        VIRUS_TYPE_FLAGS.put("Pack".toLowerCase(Locale.US), 1 << 11);
        VIRUS_TYPE_FLAGS.put("White".toLowerCase(Locale.US), 1 << 12);
        VIRUS_TYPE_FLAGS.put("NotVir".toLowerCase(Locale.US), 1 << 13);
    }

    /**
     * @param cloudRequest used to configure your request.
     * @param scanTasks    the apk(s) to scan.
     * @param scanFlag  these flag specify the risk type which should be viewed
     *                     as risk apk.
     * @return a list of scanned {@linkplain AppSession} objects.
     */
    public static List<AppSession> scan(Context context, CloudRequest cloudRequest,
            List<AppSession> scanTasks, int scanFlag) throws CloudException {
        // A null or empty task list returns an immutable empty list without any network call or
        // report.
        if (scanTasks == null || scanTasks.isEmpty()) {
            return Collections.emptyList();
        }

        scanTasks.size();
        long startTime = System.currentTimeMillis();
        // The same start time feeds the request timestamp and the cost that reportScan measures.
        JSONObject requestJson = buildRequest(cloudRequest, scanTasks, startTime, context);

        JSONObject result;
        try {
            // Both network and server failures are reported before being rethrown, so every failed
            // call leaves a log entry. Other CloudException types pass through unreported.
            result = ResponseParser.postRequest(requestJson, cloudRequest);
        } catch (NetworkException e) {
            reportScan(context, cloudRequest.getApiVersion(), scanTasks.size(), startTime, e);
            throw e;
        } catch (CloudServerException e) {
            reportScan(context, cloudRequest.getApiVersion(), scanTasks.size(), startTime, e);
            throw e;
        }
        reportScan(context, cloudRequest.getApiVersion(), scanTasks.size(), startTime, null);

        // The response carries a total cost under h_d_c; optLong gives 0 if it is absent.
        long costTime = result.optLong("h_d_c");
        List<AppSession> scannedTasks;
        try {
            JSONObject data = ResponseParser.extractData(result);
            JSONObject certHash = data.getJSONObject("result")
                    .getJSONObject("cert_hash");

            @SuppressWarnings("unchecked")
            Iterator<String> iterator = certHash.keys();
            // An empty cert_hash object means no task got an answer, so the batch fails rather
            // than returning unscanned sessions.
            if (!iterator.hasNext()) {
                throw new CloudException("scan result is empty!");
            }

            scannedTasks = new ArrayList<AppSession>();
            for (int i = 0, taskCount = scanTasks.size(); i < taskCount; i++) {
                AppSession task = scanTasks.get(i);
                TimedRecord cache = new TimedRecord();
                // State 7 is the starting value. Every branch below replaces it unless the type is
                // filtered out, and in that case the record is never attached.
                cache.setState(7);
                // Results are keyed by the string form of the task's list position, which matches
                // the index field written by buildSearchInfo. A missing index yields an empty
                // string.
                String result2 = certHash.optString(String.valueOf(i));
                String virusType = result2;
                // A null here only comes from an empty type. That task is returned without a cache
                // record.
                if ((virusType = filterResultType(virusType, scanFlag)) == null) {
                    scannedTasks.add(task);
                    continue;
                }

                // The key keeps the type as it was before the name filter rewrote it.
                cache.setKey(virusType);
                virusType = NameFilter.instance().filterStrict(virusType, task);
                if ("w".equalsIgnoreCase(virusType)) {
                    cache.setState(3);
                } else if (virusType.startsWith("White")) {
                    cache.setToken(virusType);
                    cache.setState(3);
                } else if (!TextUtils.isEmpty(virusType)
                        && !"Unknown".equalsIgnoreCase(virusType)
                        && !"u".equalsIgnoreCase(virusType)) {
                    if (TextUtils.equals(virusType, "_KNF")) {
                        cache.setState(2);
                    } else {
                        cache.setToken(virusType);
                        cache.setState(4);
                    }
                } else {
                    cache.setState(5);
                }

                task.setCache(cache);
                scannedTasks.add(task);
            }
        } catch (JSONException e) {
            throw new CloudException("bad json format in cloud response", e);
        }

        // The total cost is shared evenly. For example, h_d_c of 900 over 3 tasks gives 300 each,
        // and the float division truncates toward zero when cast back.
        long queryCostTime = (long) (costTime * 1F / scanTasks.size());
        for (AppSession apkInfo : scannedTasks) {
            if (apkInfo != null) {
                apkInfo.getLoadTask().setCostTime(queryCostTime);
                apkInfo.getLoadTask().setScanType(4);
                apkInfo.getLoadTask().setReady(true);
            }
        }

        return scannedTasks;
    }

    /**
     * Measures elapsed time from startTime, so the cost includes request building as well as the
     * network round trip.
     */
    public static void reportScan(Context context, String apiVersion, int size, long startTime,
            Exception e) {
        long costTime = System.currentTimeMillis() - startTime;
        String errorCode = "";
        int retCode;
        if (e == null) {
            retCode = 10000;

        } else if (e instanceof NetworkException) {
            retCode = 20000;
            errorCode = "timeout";

        } else if (e instanceof CloudServerException) {
            retCode = ((CloudServerException) e).getErrorCode();
            errorCode = ((CloudServerException) e).getErrorInfo();

        } else {
            retCode = -1;
        }

        LogSender.submit(new ScanReport(context, apiVersion, size, startTime, retCode, errorCode,
                costTime));
    }

    /**
     * Returns null for an empty type. A type matched by PatternRules.isRiskAndroid is returned as
     * is. Otherwise the type is matched by prefix against VIRUS_TYPE_FLAGS.
     */
    public static String filterResultType(String virusType, int scanFlag) {
        if (TextUtils.isEmpty(virusType)) {
            return null;
        }

        if (PatternRules.isRiskAndroid(virusType)) {
            return virusType;
        }

        String cloudVirusType = virusType.toLowerCase(Locale.US);
        // No key is a prefix of another, so at most one entry can match and the map's iteration
        // order does not change the result. For example, Trojan.Fake with scanFlag 4 is kept, but
        // with scanFlag 1 it becomes Unknown. A type matching no key is returned unchanged.
        for (Map.Entry<String, Integer> entry : VIRUS_TYPE_FLAGS.entrySet()) {
            if (cloudVirusType.startsWith(entry.getKey())) {
                Integer riskFlag = entry.getValue();
                if (riskFlag == null || (scanFlag & riskFlag) == 0) {
                    virusType = "Unknown";
                }
                break;
            }
        }

        return virusType;
    }

    public static JSONArray buildSearchInfo(CloudRequest cloudRequest, List<AppSession> scanTasks)
            throws JSONException {
        // Builds one object per task, in list order. Each field is added only when its option flag
        // is set and the value is non-empty or non-zero.
        JSONArray searchInfo = new JSONArray();
        for (int j = 0, size = scanTasks.size(); j < size; ++j) {
            AppSession task = scanTasks.get(j);
            JSONObject keyJson = new JSONObject();

            StatusFlags scanOptions = cloudRequest.getScanOptions();


            String sign2 = task.getApkInfo().getClassName();

            // Flag 1 controls both mf_md5 and sign_block_hash, and flag 2 controls both
            // new_keyhash and key_set_hash.
            if (scanOptions.hasFlag1() && !TextUtils.isEmpty(sign2)) {
                keyJson.put("mf_md5", sign2);
            }

            String keyHash = task.getApkInfo().getInstaller();
            if (scanOptions.hasFlag2() && !TextUtils.isEmpty(keyHash)) {
                keyJson.put("new_keyhash", keyHash);
            }

            String certHash = task.getApkInfo().getResourcePath();
            if (scanOptions.hasFlag1() && !TextUtils.isEmpty(certHash)) {
                keyJson.put("sign_block_hash", certHash);
            }

            String keySetHash = task.getApkInfo().getDexPath();
            if (scanOptions.hasFlag2() && !TextUtils.isEmpty(keySetHash)) {
                keyJson.put("key_set_hash", keySetHash);
            }

            String apkMd5 = task.getApkInfo().getPackageName();
            if (scanOptions.hasFlag3() && !TextUtils.isEmpty(apkMd5)) {
                keyJson.put("apk_md5", apkMd5);
            }

            long apkSize = task.getApkInfo().getApkSize();
            if (scanOptions.hasFlag4() && apkSize > 0) {
                // Numeric values are sent as decimal strings, not JSON numbers.
                keyJson.put("apk_size", String.valueOf(apkSize));
            }

            String apkPath = task.getApkInfo().getApkPath();
            if (scanOptions.hasFlag5() && !TextUtils.isEmpty(apkPath)) {
                keyJson.put("apk_path", apkPath);
            }

            String packageName = task.getApkInfo().getDataDir();
            if (scanOptions.hasFlag6() && !TextUtils.isEmpty(packageName)) {
                keyJson.put("apk_pkgname", packageName);
            }

            long versionCode = task.getApkInfo().getUpdateTime();
            if (scanOptions.hasFlag7() && versionCode != 0) {
                keyJson.put("version_code", String.valueOf(versionCode));
            }

            String programName = task.getApkInfo().getVersionName();
            if (scanOptions.hasFlag8() && !TextUtils.isEmpty(programName)) {
                keyJson.put("program_name", programName);
            }

            String versionName = task.getApkInfo().getProcessName();
            if (scanOptions.hasFlag9() && !TextUtils.isEmpty(versionName)) {
                keyJson.put("version_name", versionName);
            }

            if (scanOptions.hasFlag10()) {
                long fiTim = task.getApkInfo().getInstallTime();
                if (fiTim != 0) {
                    // The install time is sent as lower-case hex, so 255 becomes ff.
                    keyJson.put("fitim", Long.toHexString(fiTim));
                }
            }

            String lutim = task.getApkInfo().getNativeLibDir();
            if (scanOptions.hasFlag11()) {
                if (!TextUtils.isEmpty(lutim)) {
                    keyJson.put("lutim", lutim);
                }
            }

            // The index is always present, whatever the flags. scan uses it to look up each task's
            // result in cert_hash.
            keyJson.put("index", String.valueOf(j));

            searchInfo.put(keyJson);
        }

        return searchInfo;
    }

    /**
     * Throws JSONException when the response has no data object.
     */
    public static JSONObject getData(JSONObject response) throws JSONException {
        return response.getJSONObject("data");
    }

    /**
     * Delegates to checkResponse, so callers get the same error-code checks and exception mapping.
     */
    public static JSONObject request(JSONObject requestJson, CloudRequest cloudRequest)
            throws CloudException {
        return checkResponse(requestJson, cloudRequest);
    }

    public static JSONObject buildRequest(CloudRequest cloudRequest,
            List<AppSession> scanTasks, long timestamp, Context context) {
        // A JSONException is only logged, so the caller may receive a partly filled request.
        JSONObject requestJson = new JSONObject();
        try {
            // The timestamp arrives in milliseconds and is sent in whole seconds, so 12345678
            // becomes 12345.
            long timeSeconds = timestamp / 1000L;
            String appId = cloudRequest.getAppId();
            requestJson.put("appid", appId);
            requestJson.put("time_stamp", timeSeconds);
            requestJson.put("uid", UuidProvider.getUid(context));
            if (!TextUtils.isEmpty(cloudRequest.getApiVersion())) {
                requestJson.put("api_version", cloudRequest.getApiVersion());
            }

            // The signature is a hash of the app id, the seconds value and the secret key
            // concatenated in that order. It is upper-cased only when the hash is non-empty.
            String secret = appId + timeSeconds + cloudRequest.getSecretKey();
            secret = HashEncoder.hash(secret);
            if (!TextUtils.isEmpty(secret)) {
                secret = secret.toUpperCase(Locale.US);
            }
            requestJson.put("secret", secret);

            // The request is marked m for more than one task and s for exactly one.
            requestJson.put("req_flag", scanTasks.size() > 1 ? "m" : "s");
            requestJson.put("search_info", buildSearchInfo(cloudRequest, scanTasks));

            JSONObject addInfo = new JSONObject();
            addInfo.put("net_type", NetworkUtils.getNetworkType(context));
            requestJson.put("add_info", addInfo);
        } catch (JSONException e) {
            Logger.logWarnThrowable(e);
        }

        return requestJson;
    }

    public static JSONObject checkResponse(JSONObject requestJson, CloudRequest cloudRequest)
            throws CloudException {
        JSONObject responseJson;
        String jsonString = requestJson.toString();
        try {
            responseJson = cloudRequest.request(jsonString);
            // optInt gives 0 when errCode is missing, so a response without it is also treated as
            // a server error.
            int errCode = responseJson.optInt("errCode");
            if (errCode != 10000) {
                String errInfo = responseJson.optString("errInfo");
                throw new CloudServerException("return code is " + errCode)
                        .setError(errCode, errInfo);
            }
        } catch (MalformedURLException e) {
            throw new CloudException("request url is malformed", e);
        } catch (ProtocolException e) {
            throw new CloudException("protocol exception", e);
        } catch (IOException e) {
            throw new NetworkException("io exception", e);
        } catch (JSONException e) {
            throw new CloudException("bad json format in cloud response", e);
        }

        return responseJson;
    }

}
