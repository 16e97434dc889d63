/*
 * Maps a thread name to a numeric id using the text before its first dash, looked up in a fixed
 * table filled once in the static initializer.
 */
package com.sec.engine.thread.crash;

import android.util.ArrayMap;

import java.util.Map;

public final class ThreadIdMap {
    public static final Map<String, Integer> threadIds = new ArrayMap<>();

    /**
     * Example: "thread8_1-worker" splits to "thread8_1" and yields 7; a null name or an unknown
     * prefix gives -1. Ids need not be distinct: thread4 and thread5 both map to 4.
     */
    public static int getThreadId(String threadName) {
        String[] parts = splitName(threadName);
        if (parts != null && parts.length > 0) {
            Integer threadId = threadIds.get(parts[0]);
            return threadId == null ? -1 : threadId;
        } else {
            return -1;
        }
    }

    public static String[] splitName(String threadName) {
        return threadName == null ? null : threadName.split("-");
    }

    static {
        threadIds.put("thread1", 1);
        threadIds.put("thread2", 2);
        threadIds.put("thread3", 3);
        threadIds.put("thread4", 4);
        threadIds.put("thread5", 4);
        threadIds.put("thread6", 5);
        threadIds.put("thread7", 6);
        threadIds.put("thread8_1", 7);
        threadIds.put("thread8_2", 8);
        threadIds.put("thread9_1", 9);
        threadIds.put("thread9_2", 10);
        threadIds.put("thread_10", 11);
        threadIds.put("thread11", 24);
    }
}
