package com.sec.engine.app.info;

import android.text.TextUtils;

/**
 * A file whose hash key was handed out: its path, size and modification time, and the version suffix that tells
 * apart different files with the same hash key. It goes stale when the file on disk changes.
 */
public final class FileHashEntry {
    public int version;
    public final String path;
    public final long size;
    public final long lastModified;
    public String key;
    public String value;
    public boolean stale;

    public FileHashEntry(int version, String path, long size, long lastModified) {
        this.version = version;
        this.path = path;
        this.size = size;
        this.lastModified = lastModified;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getValue() {
        return path;
    }

    /** Saved only when it carries a version and its file did not change since. */
    public boolean isValid() {
        return version > 0 && !stale;
    }

    public void markStale() {
        stale = true;
    }

    public void markVersioned() {
        stale = false;
    }

    public boolean matches(String path, long size, long lastModified) {
        return TextUtils.equals(this.path, path) && this.size == size && this.lastModified == lastModified;
    }

    public void resetKey() {
        key = null;
    }

    public void resetValue() {
        value = null;
    }
}
