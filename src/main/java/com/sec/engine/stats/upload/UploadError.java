package com.sec.engine.stats.upload;

/**
 * An update failure: when it happened, the exception and the result code it gave.
 */
public final class UploadError {
    public long time;
    public Exception exception;
    public String detail;

    public void setTime(long time) {
        this.time = time;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
