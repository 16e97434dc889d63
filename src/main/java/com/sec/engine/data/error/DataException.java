/*
 * Checked base exception extended by the other data errors, built with a message, a cause or both.
 */
package com.sec.engine.data.error;

public class DataException extends Exception {
	public DataException(final String message) {
		super(message);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataException(Throwable cause) {
		super(cause);
	}
}
