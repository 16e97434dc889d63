/*
 * Outcome value made of a final int code and a mutable message. Static factories create each known
 * case, and isOk counts any code of zero or above as success, so repeated (1) passes as well as
 * success (0). The negative codes used are -1 failed, -2 authentication, -3 busy, -4 network, -5
 * not initialized and -6 invalid or illegal argument.
 */
package com.sec.engine.security;

public final class OperationResult {
    public final int code;
    /**
     * Only the factories fill message; an object made with the bare constructor keeps it null.
     */
    public String message;

    public OperationResult(int code) {
        this.code = code;
    }

    /**
     * Shares code -6 with illegalArgument, so callers can tell the two apart only by the message,
     * which here is the caller's own text.
     */
    public static OperationResult invalidArgument(String str) {
        OperationResult operationResult = new OperationResult(-6);
        operationResult.message = str;
        return operationResult;
    }

    public static OperationResult networkError() {
        OperationResult operationResult = new OperationResult(-4);
        operationResult.message = "network not accessible";
        return operationResult;
    }

    public static OperationResult illegalArgument() {
        OperationResult operationResult = new OperationResult(-6);
        operationResult.message = "illegal argument";
        return operationResult;
    }

    public static OperationResult authFailed() {
        OperationResult operationResult = new OperationResult(-2);
        operationResult.message = "authentication failed";
        return operationResult;
    }

    public static OperationResult notInitialized() {
        OperationResult operationResult = new OperationResult(-5);
        operationResult.message = "uninitialized or init failed";
        return operationResult;
    }

    public static OperationResult success() {
        OperationResult operationResult = new OperationResult(0);
        operationResult.message = "succeed";
        return operationResult;
    }

    public static OperationResult repeated() {
        OperationResult operationResult = new OperationResult(1);
        operationResult.message = "repeated";
        return operationResult;
    }

    public final boolean isOk() {
        return this.code >= 0;
    }

    public final int getCode() {
        return this.code;
    }

    public static OperationResult failed() {
        OperationResult operationResult = new OperationResult(-1);
        operationResult.message = "failed";
        return operationResult;
    }

    public static OperationResult busy(String str) {
        OperationResult operationResult = new OperationResult(-3);
        operationResult.message = str;
        return operationResult;
    }

}
