/*
 * DataException subtype built from a message and an optional cause; it adds no behavior.
 */
package com.sec.engine.data.error;

public final class StateException extends DataException {
	public StateException(final String message) {
		super(message);
	}

	public StateException(String message, Throwable cause) {
		super(message, cause);
	}
}
