package com.sec.engine.error;

public final class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
