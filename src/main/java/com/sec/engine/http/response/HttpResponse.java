/*
 * Describes an HTTP response: status, headers, message, body and closing.
 */
package com.sec.engine.http.response;

public interface HttpResponse {
    int getStatusCode();

    HeaderValue getHeader(String headName);

    String getMessage();

    ResponseBody getBody();

    void close();
}
