/*
 * Applies stored option values and collected request headers to an HttpURLConnection before it
 * connects. Values come from the inherited OptionStore map, each falling back to a default when
 * its key is absent. Headers are gathered by addHeader and written last in applyTo.
 */
package com.sec.engine.http.options;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.net.HttpURLConnection;
import java.util.Map;

public final class DefaultConnectionOptions extends OptionStore {
    public final Map<String, String> headers = new ArrayMap<>();

    public final void addHeader(String name, String value) {
        // Null or empty names are dropped; a repeated name replaces the earlier value.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        this.headers.put(name, value);
    }

    @Override
    public final void applyTo(HttpURLConnection conn) {
        // Both timeouts are in milliseconds and default to 5000 for connect and 3000 for read; a
        // stored non-numeric value makes getInt throw NumberFormatException.
        conn.setConnectTimeout(super.getInt("CONNECT_TIMEOUT", 5000));
        conn.setReadTimeout(super.getInt("READ_TIMEOUT", 3000));
        // setFollowRedirects is static, so this changes the default for every HttpURLConnection
        // created afterwards in the process, not only conn.
        HttpURLConnection.setFollowRedirects(super.getBoolean("FOLLOW_REDIRECTS", HttpURLConnection.getFollowRedirects()));
        conn.setUseCaches(super.getBoolean("USE_CACHES", conn.getDefaultUseCaches()));
        conn.setInstanceFollowRedirects(super.getBoolean("INSTANCE_FOLLOW_REDIRECTS", conn.getInstanceFollowRedirects()));
        // -1 means unset here, for fixed-length mode and for IF_MODIFIED_SINCE; storing -1
        // explicitly has the same effect as not storing it.
        int chunkMode = super.getInt("CHUNKED_STREAMING_MODE", -1);
        // A GET has no body to stream (Android ignores the mode there; the JVM's connection then refuses to read)
        if (chunkMode != -1 && !"GET".equals(conn.getRequestMethod())) {
            conn.setChunkedStreamingMode(chunkMode);
        }
        int fixedLength = super.getInt("FIXED_LENGTH_STREAMING_MODE", -1);
        if (fixedLength != -1) {
            conn.setFixedLengthStreamingMode(fixedLength);
        }
        conn.setAllowUserInteraction(super.getBoolean("ALLOW_USER_INTERACTION", HttpURLConnection.getDefaultAllowUserInteraction()));
        long ifModifiedSince = super.getLong("IF_MODIFIED_SINCE", -1);
        if (ifModifiedSince != -1) {
            conn.setIfModifiedSince(ifModifiedSince);
        }
        if (!this.headers.isEmpty()) {
            for (Map.Entry<String, String> it : this.headers.entrySet()) {
                conn.setRequestProperty(it.getKey(), it.getValue());
            }
        }
    }
}
