/*
 * Reads and writes named connection settings and applies them to an HttpURLConnection.
 */
package com.sec.engine.http.options;

import java.net.HttpURLConnection;

public interface ConnectionOptions {

    long getLong(String name, long defaultValue);

    void setInt(String name, int value);

    void applyTo(HttpURLConnection connection);
}
