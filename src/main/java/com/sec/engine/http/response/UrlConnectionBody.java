/*
 * Wraps an HttpURLConnection as a response body. openStream passes any exception from
 * getInputStream, checked ones included, through sneakyThrow unchanged, so callers can receive an
 * IOException that is not declared. close delegates to HttpUtil.disconnect once; the synchronized
 * flag turns repeated or concurrent closes into no-ops.
 */
package com.sec.engine.http.response;

import com.sec.engine.http.util.HttpUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;

public final class UrlConnectionBody implements ResponseBody {
    public final HttpURLConnection connection;

    public boolean closed;

    public UrlConnectionBody(HttpURLConnection connection) {
        this.connection = connection;
        this.closed = false;
    }

    @Override
    public final InputStream openStream() {
        try {
            return this.connection.getInputStream();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final HeaderValue getContentType() {
        // The value comes straight from the connection; a missing header becomes an empty string
        // through HeaderField.
        return new HeaderField("Content-Type", this.connection.getContentType());
    }

    @Override
    public final HeaderValue getContentEncoding() {
        return new HeaderField("Content-Encoding", this.connection.getContentEncoding());
    }

    @Override
    public final synchronized void close() {
        if (this.closed) {
            return;
        }
        HttpUtil.disconnect(this.connection);
        this.closed = true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
