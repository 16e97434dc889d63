/*
 * Gives access to a response body's stream and content headers.
 */
package com.sec.engine.http.response;

import java.io.InputStream;

public interface ResponseBody {
    InputStream openStream();

    HeaderValue getContentType();

    HeaderValue getContentEncoding();

    void close();
}
