package com.sec.engine.support.exception;

/**
 * A failed log upload and the result code it gives.
 */
public final class EngineException extends Exception {
    public String detail;

    public EngineException(String message) {
        super(message);
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
