/*
 * Adapts an HttpURLConnection to HttpResponse; every method reads the same connection, so asking
 * for the status connects first if needed, as HttpURLConnection does. Checked exceptions are
 * rethrown without being declared, through sneakyThrow.
 */
package com.sec.engine.http.response;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class UrlConnectionResponse implements HttpResponse {
    public final HttpURLConnection connection;

    public UrlConnectionResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public final int getStatusCode() {
        try {
            try {
                return this.connection.getResponseCode();
            } catch (NullPointerException e) {
                throw new IOException("System Error: SDK catch HttpURLConnection exception: ", e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final String getMessage() {
        try {
            String msg = this.connection.getResponseMessage();
            return msg == null ? "" : msg;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final ResponseBody getBody() {
        // Each call returns a new wrapper over the same connection; closing any one of them
        // disconnects the connection for all of them.
        return new UrlConnectionBody(this.connection);
    }

    @Override
    public final void close() {
        // Closing goes through a fresh UrlConnectionBody, so its once-only flag starts false on
        // every call and HttpUtil.disconnect runs each time.
        getBody().close();
    }

    @Override
    public final HeaderValue getHeader(String name) {
        return new HeaderField(name, this.connection.getHeaderField(name));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
