package com.sec.engine.thread.crash;

/**
 * Base crash handler capable of reporting summarized crash information.
 */
public abstract class BaseCrashReporter implements CrashHandler {
    public final String tag;

    /**
     * Creates a crash reporter; {@code source} marks the stack frames of interest.
     */
    public BaseCrashReporter(String source) {
        if (source != null) {
            tag = source;
        } else {
            tag = "";
        }
    }

    @Override
    public final void onCrash(Thread t, Throwable e) {
        StringBuilder message = new StringBuilder();
        message.append(t.getName()).append("\n");

        boolean matchedTag  = false;
        int chainDepth = 0;
        Throwable curr = e;
        // walk the cause chain; once a frame matches the tag, stop after three levels
        while (curr != null && (!matchedTag || chainDepth < 3)) {
            message.append(curr.getClass().getName()).append(":").append(curr.getMessage()).append("\n");
            for (StackTraceElement st : curr.getStackTrace()) {
                String className = st.getClassName();
                if (className.contains(tag)) {
                    matchedTag = true;
                }
                message.append(className).append(".").append(st.getMethodName()).append("[").append(st.getLineNumber()).append("]\n");
            }

            curr = curr.getCause();
            chainDepth++;
        }

        report(message.toString(), t, e);
    }

    public abstract void report(String message, Thread thread, Throwable throwable);
}
