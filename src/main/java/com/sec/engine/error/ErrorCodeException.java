package com.sec.engine.error;

public abstract class ErrorCodeException extends Exception {
    public String code;

    public ErrorCodeException(String message) {
        super(message);
    }

    public ErrorCodeException(Throwable t) {
        super(t);
    }

    public abstract String getCode();
}
