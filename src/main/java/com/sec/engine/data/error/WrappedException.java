/*
 * DataException built only from a cause, which also supplies its message.
 */
package com.sec.engine.data.error;

public final class WrappedException extends DataException {
	public WrappedException(Throwable cause) {
		super(cause);
	}
}
