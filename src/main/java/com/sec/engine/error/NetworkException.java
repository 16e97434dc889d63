package com.sec.engine.error;

import com.sec.engine.report.error.code.ErrorCodeFormatter;

public final class NetworkException extends ErrorCodeException {

    public NetworkException(String message) {
        super(message);
    }

    @Override
    public final String getCode() {
        return code;
    }

    public final void setPrimaryCode() {
        code = ErrorCodeFormatter.format("1", "0101");
    }

    public final void setSecondaryCode() {
        code = ErrorCodeFormatter.format("2", "0102");
    }
}
