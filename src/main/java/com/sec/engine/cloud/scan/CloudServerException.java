/*
 * CloudException carrying the code and text from a cloud response whose errCode was not the
 * success value.
 */
package com.sec.engine.cloud.scan;

public final class CloudServerException extends CloudException {

    public String errorInfo;
    /**
     * Stays 0 until setError is called.
     */
    public int errorCode;

    public CloudServerException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Returns this, so it can be chained inside a throw expression.
     */
    public final CloudServerException setError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;

        return this;
    }

    public final String getErrorInfo() {
        return errorInfo;
    }

    public final int getErrorCode() {
        return errorCode;
    }

}
