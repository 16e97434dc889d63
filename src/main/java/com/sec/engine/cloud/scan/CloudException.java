/*
 * Checked exception for a failed cloud scan step, optionally wrapping a cause.
 */
package com.sec.engine.cloud.scan;

public class CloudException extends Exception {

    public CloudException(String detailMessage) {
        super(detailMessage);
    }

    public CloudException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
