/*
 * Holds a server-supplied configuration map plus the static helpers for the update cycle.
 * ConfigUpdater uses isUpdateDue and saveUpdateTime, which share the prefs key
 * last_update_sdk_conf_time. It then calls getUpdateUrl and buildPostParams to form the request,
 * hasContentType and createDecryptor to read the response, parseResponse to build an instance, and
 * reportResult to apply its values as tier 1.
 */
package com.sec.engine.log.upload;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.cipher.CipherProvider;
import com.sec.engine.cipher.Decryptor;
import com.sec.engine.core.AppContext;
import com.sec.engine.support.device.UuidProvider;
import com.sec.engine.util.Charsets;
import com.sec.engine.util.ConfParser;
import com.sec.engine.util.Hasher;
import com.sec.engine.util.Logger;
import com.sec.engine.util.hash.HashEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfig {
    /**
     * Default update period in milliseconds: 259200000 is 72 hours.
     */
    public static final Long defaultPeriod = Long.valueOf(259200000);
    public final Map<String, Object> values;

    /**
     * Copies into a new ArrayMap; a null or empty input yields an empty map, which reportResult
     * ignores.
     */
    public SdkConfig(Map<String, Object> map) {
        this.values = new ArrayMap<>();
        if (map != null && !map.isEmpty()) {
            this.values.putAll(map);
        }
    }

    /**
     * The getInt, getJSONObject and getString calls throw JSONException when their fields are
     * absent. cost, data, data.version and data.conf are therefore required, while a missing
     * confid is caught and tolerated.
     */
    public static SdkConfig parseResponse(AppContext appContext, String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject jSONObject = new JSONObject(response);
        jSONObject.toString(4);
        if (jSONObject.getInt("errCode") != 10000) {
            jSONObject.getString("errInfo");
            return null;
        }
        jSONObject.getInt("cost");
        JSONObject data = jSONObject.getJSONObject("data");
        data.getInt("version");
        getConfVersion(appContext);
        try {
            data.getString("confid");
        } catch (JSONException e) {
        }
        getConfId(appContext);
        Map<String, Object> parseResponse = ConfParser.toMap(data.getJSONObject("conf"));
        return new SdkConfig(parseResponse);
    }

    public static void saveUpdateTime(AppContext appContext) {
        appContext.getPrefs().putLong("last_update_sdk_conf_time", System.currentTimeMillis());
    }

    /**
     * A non-empty sdk.updateConfUrl config value replaces the built-in URL that Hasher decodes.
     */
    public static String getUpdateUrl(AppContext appContext) {
        String decode = Hasher.decode("68747470733a2f2f6373652e61766c79756e2e636f6d2f636f6e662fb6a703bde5ee539b2b9d");
        String str = (String) appContext.getConfig().get("sdk.updateConfUrl");
        if (!TextUtils.isEmpty(str)) {
            decode = str;
        }
        return decode;
    }

    /**
     * appid is the hash of the upper-cased package name followed by the upper-cased version,
     * lower-cased; it falls back to "error" when either input or the hash is empty. secret hashes
     * appid, the timestamp in seconds and sdk.confUpdateKey (or "" when unset). The method returns
     * null on JSONException.
     */
    public static JSONObject buildPostParams(AppContext appContext) {
        try {
            String packageName = appContext.getContext().getPackageName();
            // Seconds, not milliseconds: 5000123 ms becomes "5000".
            String timestamp = Long.toString(System.currentTimeMillis() / 1000);
            String sdkKey = appContext.getAppId().getVersion();
            String packageName2 = appContext.getContext().getPackageName();
            String appId;
            if (TextUtils.isEmpty(sdkKey) || TextUtils.isEmpty(packageName2)) {
                appId = "error";
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(packageName2.toUpperCase(Locale.US));
                sb.append(sdkKey.toUpperCase(Locale.US));
                appId = HashEncoder.hash(sb.toString()).toLowerCase(Locale.US);
                if (TextUtils.isEmpty(appId)) {
                    appId = "error";
                }
            }
            JSONObject jSONObject = new JSONObject();
            jSONObject.putOpt("appid", appId);
            jSONObject.putOpt("sdk.pkg", packageName);
            jSONObject.putOpt("uid", UuidProvider.getUuid(appContext.getContext()));
            jSONObject.putOpt("version", Integer.valueOf(getConfVersion(appContext)));
            jSONObject.putOpt("api_version", "2.0");
            jSONObject.putOpt("content_type", Integer.valueOf(1));
            String confId = getConfId(appContext);
            if (!TextUtils.isEmpty(confId)) {
                jSONObject.putOpt("confid", confId);
            }
            String str = (String) appContext.getConfig().get("sdk.confUpdateKey");
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            StringBuilder secretInput = new StringBuilder();
            secretInput.append(appId);
            secretInput.append(timestamp);
            secretInput.append(str);
            // appId is never empty here because of the "error" fallback, so the hash branch is
            // always taken. It is upper-cased with the default locale, unlike appid.
            String secret = !TextUtils.isEmpty(appId) ? HashEncoder.hash(secretInput.toString()).toUpperCase(Locale.getDefault()) : "";
            jSONObject.putOpt("secret", secret);
            // Holds the same seconds value that was hashed into secret.
            jSONObject.putOpt("time_stamp", Long.valueOf(timestamp));
            jSONObject.toString(4);
            return jSONObject;
        } catch (JSONException e) {
            Logger.logWarnWithDetail("UpdateSdkConf", "getPostParameter meets exception", e);
            return null;
        }
    }

    public static int getConfVersion(AppContext appContext) {
        String str = (String) appContext.getConfig().get("conf.version");
        // Defaults to version 1 when unset; a non-numeric value throws NumberFormatException.
        return TextUtils.isEmpty(str) ? 1 : Integer.parseInt(str);
    }

    public static String getConfId(AppContext appContext) {
        String str = (String) appContext.getConfig().get("conf.id");
        // Empty and missing values both map to null, so buildPostParams omits confid.
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        return null;
    }

    /**
     * The key is the 16-byte MD5 of secret. The IV is the UTF-8 bytes of the upper-cased
     * HashEncoder.digest of secret followed by api_version. Both go to CipherProvider type 1 under
     * bundle keys "k" and "iv". Returns null when either field is missing or empty, or when no
     * provider is created.
     */
    public static Decryptor createDecryptor(JSONObject jSONObject) {
        try {
            String secret = jSONObject.getString("secret");
            String apiVersion = jSONObject.getString("api_version");
            if (TextUtils.isEmpty(secret) || TextUtils.isEmpty(apiVersion)) {
                return null;
            }
            byte[] key = md5(secret);
            StringBuilder sb = new StringBuilder();
            sb.append(secret);
            sb.append(apiVersion);
            byte[] iv = HashEncoder.digest(sb.toString()).toUpperCase(Locale.US).getBytes(Charsets.UTF8);
            Bundle bundle = new Bundle();
            bundle.putByteArray("k", key);
            bundle.putByteArray("iv", iv);
            CipherProvider cipherProvider = CipherProvider.create(1, bundle);
            if (cipherProvider != null) {
                return cipherProvider.getDecryptor();
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean hasContentType(JSONObject jSONObject) {
        // The -1 default means a missing or non-integer content_type counts as unencrypted.
        int i = -1;
        try {
            i = jSONObject.getInt("content_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i == 1;
    }

    /**
     * Always returns 16 bytes: the MD5 digest, or a zero-filled array for empty input or when MD5
     * is unavailable.
     */
    public static byte[] md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return new byte[16];
        }
        byte[] digest;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(str.getBytes(Charsets.UTF8));
            digest = instance.digest();
            return digest;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return new byte[16];
    }

    public static boolean isUpdateDue(AppContext appContext) {
        Long period = defaultPeriod;
        String str = (String) appContext.getConfig().get("sdk.updateConfPeriod");
        // sdk.updateConfPeriod is given in hours: "24" becomes 86400000 ms. A non-numeric value
        // throws NumberFormatException.
        period = Long.valueOf(TextUtils.isEmpty(str) ? period.longValue() : Long.parseLong(str) * 3600000);
        long currentTimeMillis = System.currentTimeMillis();
        long lastUpdateTime = appContext.getPrefs().getLong("last_update_sdk_conf_time");
        // A stored time of 0 counts as due, so the first check on a fresh install always fetches.
        return lastUpdateTime == 0 || currentTimeMillis - lastUpdateTime >= period.longValue();
    }

    /**
     * Applies the map to the app configuration as tier 1 and logs whether applyUpdate accepted it;
     * a null context or an empty map does nothing.
     */
    public static void reportResult(AppContext appContext, SdkConfig sdkConfig) {
        Map<String, Object> map = sdkConfig.values;
        if (appContext != null && !map.isEmpty()) {
            boolean applied = appContext.getConfig().applyUpdate(1, map);
            Object[] objArr = new Object[1];
            objArr[0] = Boolean.valueOf(applied);
            Logger.logDebugf("PDF", "PDF ret: %s", objArr);
        }
    }
}
