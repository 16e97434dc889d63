/*
 * Record used as a session's cache entry, adding a timestamp and a key to the inherited token and
 * state. Both new fields are set and read only through plain accessors.
 */
package com.sec.engine.app.info;

public final class TimedRecord extends BaseRecord {
    public long timestamp;
    public String key;

    public final void setTimestamp(long value) {
        this.timestamp = value;
    }

    public final void setKey(String value) {
        this.key = value;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getKey() {
        return this.key;
    }
}
