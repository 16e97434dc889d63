/*
 * CloudException for I/O failures during the cloud request exchange.
 */
package com.sec.engine.cloud.scan;

public final class NetworkException extends CloudException {

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
