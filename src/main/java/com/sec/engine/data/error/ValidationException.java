/*
 * DataException subtype that ConditionEvaluator throws for empty groups and unknown node types.
 */
package com.sec.engine.data.error;

public final class ValidationException extends DataException {
	public ValidationException(final String message) {
		super(message);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
