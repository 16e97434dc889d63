package com.sec.engine.report.error.code;

/**
 * Error code of an engine exception as reported: its level ("1" first failure, "2" repeated) and its four-digit code.
 */
public final class ErrorCodeFormatter {
    private ErrorCodeFormatter() {
    }

    public static String format(String level, String code) {
        return level + code;
    }
}
