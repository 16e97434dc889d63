package com.sec.engine.error;

import com.sec.engine.report.error.code.ErrorCodeFormatter;

public final class ParseException2 extends ErrorCodeException {

    public ParseException2(String message) {
        super(message);
    }

    @Override
    public final String getCode() {
        return code;
    }

    public final void setPrimaryCode() {
        code = ErrorCodeFormatter.format("1", "0401");
    }

    public final void setSecondaryCode() {
        code = ErrorCodeFormatter.format("2", "0402");
    }

    public ParseException2(Throwable t) {
        super(t);
    }
}
