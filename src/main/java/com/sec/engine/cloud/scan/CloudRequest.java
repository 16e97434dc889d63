/*
 * Holds the credentials and settings a cloud scan request needs, and leaves the actual transport
 * to subclasses through request. The constructor derives appId from a hash of the package name and
 * an id taken from the context, then calls the subclass's configure. applyConfig copies the secret
 * key, timeout, cloudEnabled flag and scan options from EngineConfig, and validate checks them
 * before a request is sent.
 */
package com.sec.engine.cloud.scan;

import android.text.TextUtils;

import com.sec.engine.config3.EngineConfig;
import com.sec.engine.scan.flags.StatusFlags;
import com.sec.engine.core.AppContext;
import com.sec.engine.util.hash.HashEncoder;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CloudRequest {

    public String accessToken;
    public String appId;
    public String secretKey;

    public int timeout;
    public String apiVersion = "3.0";
    public boolean cloudEnabled;
    public StatusFlags scanOptions;
    public CloudRequest chain;

    public CloudRequest(AppContext context, EngineConfig config) {
        String secretId = context.getAppId().getVersion();
        String packageName = context.getContext().getPackageName();
        String appId = "error";
        if (!TextUtils.isEmpty(secretId) && !TextUtils.isEmpty(packageName)) {
            // Both parts are uppercased before hashing and the hash is lowercased; if either input
            // or the hash is empty, appId stays "error".
            String idHash = HashEncoder.hash(packageName.toUpperCase(Locale.US) + secretId.toUpperCase(Locale.US))
                    .toLowerCase(Locale.US);
            if (!TextUtils.isEmpty(idHash)) {
                appId = idHash;
            }
        }
        this.appId = appId;
        // configure runs inside this constructor, so a subclass's own field initializers have not
        // yet run when it is called.
        configure(config);
    }

    public final void setChain(CloudRequest chain) {
        this.chain = chain;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getSecretKey() {
        return secretKey;
    }

    public final int getTimeout() {
        return timeout;
    }

    public final String getApiVersion() {
        return apiVersion;
    }

    public final boolean isCloudEnabled() {
        return cloudEnabled;
    }

    public final StatusFlags getScanOptions() {
        return scanOptions;
    }

    public final CloudRequest getChain() {
        return chain;
    }

    abstract public JSONObject request(String requestJson)
            throws CloudException, IOException, JSONException;

    abstract public void configure(EngineConfig config);

    public void reset() {
    }

    public final void validate() throws CloudException {
        if (TextUtils.isEmpty(getAppId())) {
            throw new CloudException("app id is null or unset!");
        }

        if (TextUtils.isEmpty(getSecretKey())) {
            throw new CloudException("secret key is null or unset!");
        }

        int connectTimeout = getTimeout();
        // Any timeout under 50 fails: a configured 30 is rejected here, while applyConfig has
        // already replaced 0 or a negative value with 5000.
        if (connectTimeout < 50) {
            throw new CloudException("connect timeout is negative or too small!");
        }
    }

    /**
     * Uses the key "h_d_c", the same key CloudScanner.scan reads from the response as the batch's
     * total cost time.
     */
    public static void addTimestamp(JSONObject json, long hdc) throws JSONException {
        json.put("h_d_c", hdc);
    }

    public final void setAccessToken(String token) {
        accessToken = token;
    }

    public final void applyConfig(EngineConfig config) {
        // A null config leaves every field unchanged.
        if (config == null) {
            return;
        }

        secretKey = config.getRequestCredential();

        timeout = config.getRequestTimeout();
        if (timeout <= 0) {
            timeout = 5000;
        }

        cloudEnabled = config.isConnectionClose();

        scanOptions = config.getKeyOption();
    }

}
