/*
 * Fetches a remote SDK configuration in the background and applies it to the app's configuration.
 * schedule() checks on the caller's thread whether a fetch is allowed, then submits an
 * UpdateRunnable to the shared LogUploader executor. The runnable calls fetchIfDue, which posts
 * only when SdkConfig.isUpdateDue says a period has passed and then records the attempt time.
 * postRequest configures the HTTP connection, and performRequest writes the JSON body, reads a 200
 * response, decrypts it when content_type is 1 and parses it. A non-null result is handed to
 * SdkConfig.reportResult.
 */
package com.sec.engine.log.upload;

import android.text.TextUtils;

import com.sec.engine.cipher.Decryptor;
import com.sec.engine.core.AppContext;
import com.sec.engine.http.flags.FlagChecker;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;
import com.sec.engine.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;


import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigUpdater {
    /**
     * Holds whatever getAppContext returns for the passed context, which may differ from the
     * passed object itself.
     */
    public final AppContext config;
    public final Executor executor;
    /**
     * Process-wide switch shared by every instance; schedule reads it, and clearing it makes later
     * runnables skip the request.
     */
    public static AtomicBoolean enabled = new AtomicBoolean(true);

    /**
     * Expects LogUploader to already have an executor; create checks this and returns null
     * otherwise.
     */
    public ConfigUpdater(AppContext appContext) {
        this.config = appContext.getAppContext();
        this.executor = LogUploader.getExecutor();
    }

    /**
     * Returns null when no update is due, when the request throws, or when the response yields no
     * config.
     */
    private SdkConfig fetchIfDue() {
        SdkConfig tryNewer = null;
        if (SdkConfig.isUpdateDue(this.config)) {
            try {
                tryNewer = postRequest();
            } catch (IOException e) {
                Logger.logWarnWithThrowable("doPost meets IO exception", e);
            } catch (JSONException e) {
            }
            // Runs after every attempt, including IO and JSON failures, so a failed fetch is not
            // retried until the next period has elapsed.
            SdkConfig.saveUpdateTime(this.config);
        }
        return tryNewer;
    }

    private SdkConfig postRequest() throws IOException, JSONException {
        // Only a connection whose request failed is closed on the error path
        HttpURLConnection failedConnection = null;
        try {
            String updateUrl = SdkConfig.getUpdateUrl(this.config);
            HttpURLConnection connection = (HttpURLConnection) new URL(updateUrl).openConnection();
            connection.setRequestMethod("POST");
            // Sends "Close" when FlagChecker reports flag 1 on the sdk.http.connection value, and
            // "Keep-Alive" otherwise, including when config is null.
            connection.setRequestProperty("Connection", (this.config != null ? FlagChecker.isFlagSet(this.config.getConfig().get("sdk.http.connection"), 1) : false) ? "Close" : "Keep-Alive");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            SdkConfig performRequest;
            try {
                // Marking the connection before rethrowing lets the outer catch close it; on
                // success the stream is closed and the connection disconnected here instead.
                performRequest = performRequest(connection);
            } catch (Throwable error) {
                failedConnection = connection;
                throw error;
            }
            if (connection != null) {
                connection.getInputStream().close();
                connection.disconnect();
            }
            return performRequest;
        } catch (Throwable failure) {
            if (failedConnection != null) {
                failedConnection.getInputStream().close();
                failedConnection.disconnect();
            }
            throw failure;
        }
    }

    /**
     * Callers must null-check the result before calling schedule.
     */
    public static ConfigUpdater create(AppContext appContext) {
        return LogUploader.getExecutor() != null ? new ConfigUpdater(appContext) : null;
    }

    /**
     * The same JSON object is both the request body and the source of content_type and secret for
     * decryption, so the key always matches what was sent. A non-200 response returns null without
     * reading the body.
     */
    private SdkConfig performRequest(HttpURLConnection httpsURLConnection) throws IOException, JSONException {
        JSONObject buildPostParams = SdkConfig.buildPostParams(this.config);
        SdkConfig sdkConfig = null;
        BufferedReader bufferedReader = null;
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
            dataOutputStream.writeBytes(buildPostParams.toString());
            dataOutputStream.flush();
        } finally {
            IOUtils.closeQuietly(dataOutputStream);
        }
        if (httpsURLConnection.getResponseCode() == 200) {
            String str;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // readLine drops line terminators, so a multi-line body is joined into one
                    // string before parsing.
                    stringBuilder.append(readLine);
                }
                str = stringBuilder.toString();
            } finally {
                IOUtils.closeQuietly(bufferedReader);
            }
            // The response body is encrypted when content_type is 1
            if (SdkConfig.hasContentType(buildPostParams)) {
                // When no decryptor can be built, the raw body is passed to parseResponse
                // unchanged.
                Decryptor createDecryptor = SdkConfig.createDecryptor(buildPostParams);
                if (createDecryptor != null) {
                    str = createDecryptor.decryptString(str);
                    TextUtils.isEmpty(str);
                }
            }
            // Yields null for an empty body or a non-10000 errCode; missing required fields throw
            // JSONException up to fetchIfDue.
            sdkConfig = SdkConfig.parseResponse(this.config, str);
        }
        return sdkConfig;
    }

    public final void schedule() {
        // All conditions are evaluated now, on the calling thread, not when the executor runs the
        // task. The runnable is submitted even when they fail, so onDone still runs.
        this.executor.execute(new UpdateRunnable(this.config.getConfig().activeTier() == 1 && this.config.getContext() != null && this.config.getAppId().getState().isReady() && NetworkUtils.isNetworkAvailable(this.config.getContext()) && enabled.get()));
    }

    public final class UpdateRunnable implements Runnable {
        public final UpdateListener listener;
        public final boolean shouldSend;

        /**
         * This constructor always leaves listener null.
         */
        public UpdateRunnable(boolean shouldSend) {
            this.listener = null;
            this.shouldSend = shouldSend;
        }

        @Override
        public final void run() {
            // Skipped runs neither request nor touch the update timestamp.
            if (!this.shouldSend) {
                ConfigUpdater.onDone();
                return;
            }
            SdkConfig requestConfig =  ConfigUpdater.requestConfig(ConfigUpdater.this);
            if (requestConfig != null) {
                SdkConfig.reportResult(ConfigUpdater.getConfig(ConfigUpdater.this), requestConfig);
            }
            onDone();
        }
    }

    /**
     * Called once per run, whether or not a request was made; its body is empty.
     */
    public static void onDone() {
    }

    /**
     * Static accessor that UpdateRunnable uses to reach the outer instance's context.
     */
    public static AppContext getConfig(ConfigUpdater configUpdater) {
        return configUpdater.config;
    }

    public static SdkConfig requestConfig(ConfigUpdater configUpdater) {
        return configUpdater.fetchIfDue();
    }
}
