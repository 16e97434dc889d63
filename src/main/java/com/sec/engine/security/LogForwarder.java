/*
 * Sends each log record first to AVLA.logMessage and then to the shared FeedbackDispatcher, in
 * that order.
 */
package com.sec.engine.security;

import com.sec.engine.report.FeedbackDispatcher;

public final class LogForwarder {

    public static void forward(int logType, int errorCode, String errorMessage) {
        AVLA.logMessage(logType, errorCode, errorMessage);
        FeedbackDispatcher.getInstance().sendFeedback(logType, errorCode, errorMessage);
    }
}
