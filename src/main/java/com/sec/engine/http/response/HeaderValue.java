/*
 * Exposes one header's text value to response readers.
 */
package com.sec.engine.http.response;

public interface HeaderValue {
    String getValue();
}
