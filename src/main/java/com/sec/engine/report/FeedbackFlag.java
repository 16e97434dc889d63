/*
 * A static switch that tells FeedbackProcessor whether reports go out at once or wait in a queue.
 * In this class it only changes from false to true, and both reads and writes take the class lock.
 */
package com.sec.engine.report;

/**
 * 反馈标志类，控制反馈初始化
 */
public final class FeedbackFlag {
    public static boolean initialized;

    public static boolean isInitialized() {
        synchronized (FeedbackFlag.class) {
            return initialized;
        }
    }

    public static void markInitialized() {
        synchronized (FeedbackFlag.class) {
            initialized = true;
        }
    }
}
