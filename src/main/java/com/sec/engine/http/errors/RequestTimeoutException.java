/*
 * Timeout error that callers can catch as a SocketTimeoutException, with or without a detail
 * message.
 */
package com.sec.engine.http.errors;

import java.net.SocketTimeoutException;

public final class RequestTimeoutException extends SocketTimeoutException {
	
	public RequestTimeoutException() {
	}
	
	public RequestTimeoutException(String detailMessage) {
		super(detailMessage);
	}
	
}
