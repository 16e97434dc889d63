package com.sec.engine.error;

/**
 * Only provides a fixed error code.
 */
public final class GeneralErrorException extends ErrorCodeException {

    public GeneralErrorException() {
        super((String) null);
    }

    @Override
    public final String getCode() {
        return "-10000";
    }
}
