package com.sec.engine.error;

import com.sec.engine.report.error.code.ErrorCodeFormatter;

public final class InitException extends ErrorCodeException {

    public InitException(String message) {
        super(message);
    }

    @Override
    public final String getCode() {
        return code;
    }

    public final void setPrimaryCode() {
        code = ErrorCodeFormatter.format("1", "0300");
    }

    public final void setSecondaryCode() {
        code = ErrorCodeFormatter.format("2", "0300");
    }
}
