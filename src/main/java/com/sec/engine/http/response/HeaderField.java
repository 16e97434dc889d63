/*
 * Holds a header name and value; getValue returns an empty string in place of a null value.
 */
package com.sec.engine.http.response;

public final class HeaderField implements HeaderValue {
    public final String name;

    public final String value;

    public HeaderField(String headName, String value) {
        this.name = headName;
        this.value = value;
    }

    @Override
    public final String getValue() {
        return this.value == null ? "" : this.value;
    }
}
