/*
 * Starts the log sender, then schedules feedback collection through FeedbackManager.
 */
package com.sec.engine.log.upload;

import com.sec.engine.report.FeedbackManager;

public final class LogSenderStarter {
    public static void start(LogSenderConfig config) {
        LogSender.launch(config);
        FeedbackManager.getInstance().scheduleCollect();
    }
}
