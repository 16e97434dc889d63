/*
 * Records crashes only for threads whose name maps to a known id: when engine check 14 passes, the
 * current epoch second is stored under key "a" for that id.
 */
package com.sec.engine.thread.crash;

import com.sec.engine.scan4.ScanEngine;

import org.json.JSONException;

public class ThreadNameCrashReporter extends BaseCrashReporter {

    public ThreadNameCrashReporter(String tag) {
        super(tag);
    }

    @Override
    public void report(String message, Thread thread, Throwable throwable) {
        if (!ScanEngine.getInstance().shouldRun(14)) {
            return;
        }

        int threadId = ThreadIdMap.getThreadId(thread.getName());
        if (threadId == -1) {
            return;
        }
        long timestamp = System.currentTimeMillis() / 1000L;
        try {
            ScanEngine.getInstance().recordTimestamp("a", threadId, timestamp);
        } catch (JSONException e) {
            e.getMessage();
        }
    }
}
