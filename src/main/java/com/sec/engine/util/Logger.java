package com.sec.engine.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK internal logging.
 * <p>
 * All output is gated by {@link #enabled} and the minimum {@link #level}
 * (1, 2 or 4). Messages are chunked above the logcat line limit. Level 1
 * prepends the caller {@code Class.method().line}, taken from the stack of a
 * freshly created {@link Throwable}.
 */
public final class Logger {

    /** Gate for all output. */
    public static boolean enabled = true;

    /** Shared log tag. */
    public static String tag = "SECSDK";

    /** Minimum level emitted; {@link #setVerbose} lowers it to 2 (or keeps 1). */
    public static int level = 4;

    public Logger() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Override the shared log tag used by all log methods. Empty/null ignored.
     */
    public static void setTag(String newTag) {
        if (!TextUtils.isEmpty(newTag)) {
            tag = newTag;
        }
    }

    public static void logWarn(String msg) {
        printChunked(2, tag, msg);
    }

    public static void logNotice(String msg) {
        printChunked(4, tag, msg);
    }

    public static void logWarnThrowable(Throwable tr) {
        printChunked(4, tag, stackTraceToString(tr));
    }

    /** Enables level 2 output (keeping level 1 if already set), or resets to level 4. */
    public static void setVerbose(boolean v) {
        level = v ? ((level & 1) != 0 ? 1 : 2) : 4;
    }

    public static void logWarnMessage(String tag, String msg) {
        printChunked(4, Logger.tag, tag + ":" + msg);
    }

    public static void logWarnWithThrowable(String msg, Throwable t) {
        printChunked(4, tag, msg + "\n" + stackTraceToString(t));
    }

    public static void logWarnWithDetail(String tag, String msg, Throwable t) {
        printChunked(4, Logger.tag, tag + ":" + msg + "\n" + stackTraceToString(t));
    }

    public static String stackTraceToString(Throwable t) {
        if (t == null) {
            return "";
        }
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        final String trace = sw.toString();
        pw.close();
        try {
            sw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return trace;
    }

    public static void logWarnf(String tag, String format, Object... args) {
        printChunked(4, Logger.tag, tag + ":" + String.format(format, args));
    }

    /** Emit a single un-chunked line, routing by level (1/2/4). */
    public static void printRaw(int priority, String tag, String msg) {
        switch (priority) {
            case 1:
                Log.println(Log.VERBOSE, tag, callerTag() + msg);
                break;
            case 2:
                Log.println(Log.DEBUG, tag, msg);
                break;
            case 4:
                Log.println(Log.WARN, tag, msg);
                break;
        }
    }

    public static void logDebug(String tag, String msg) {
        printChunked(2, Logger.tag, tag + ":" + msg);
    }

    public static void logDebugThrowable(String tag, Throwable t) {
        printChunked(2, Logger.tag, tag + "\n" + stackTraceToString(t));
    }

    public static void logDebugWithThrowable(String tag, String msg, Throwable t) {
        printChunked(2, Logger.tag, tag + ":" + msg + "\n" + stackTraceToString(t));
    }

    public static void logDebugf(String tag, String format, Object... args) {
        printChunked(2, Logger.tag, tag + ":" + String.format(format, args));
    }

    /** Emit {@code msg}, splitting it into ~3500-char chunks above the logcat limit. */
    public static void printChunked(int priority, String tag, String msg) {
        if (!enabled) {
            return;
        }
        if (msg == null) {
            msg = "null";
        }
        switch (priority) {
            case 1:
            case 2:
            case 4:
                break;
            default:
                return;
        }
        if (priority < level) {
            return;
        }
        final int length = msg.length();
        final int maxLogSize = 3500 - (priority == 1 ? callerTag().length() : 0);
        final int countOfSub = length / maxLogSize;
        if (countOfSub > 0) {
            int index = 0;
            printRaw(priority, tag, msg.substring(index, index + maxLogSize));
            for (int i = 1; i < countOfSub; i++) {
                int start = i * maxLogSize + index;
                int end = start + maxLogSize;
                printRaw(priority, tag, msg.substring(start, end));
            }
            printRaw(priority, tag,
                    msg.substring((maxLogSize * countOfSub) + index, length));
        } else {
            printRaw(priority, tag, msg);
        }
    }

    /**
     * Capture the {@code Class.method().line} of the first caller that isn't this class,
     * from the stack of a freshly created {@link Throwable}.
     */
    public static String callerTag() {
        try {
            final StackTraceElement[] stackTrace = new Throwable()
                    .fillInStackTrace()
                    .getStackTrace();
            StackTraceElement caller = null;
            for (StackTraceElement st : stackTrace) {
                if (!st.getClassName().equals(Logger.class.getName())) {
                    caller = st;
                    break;
                }
            }
            if (caller == null) {
                return "";
            }
            return caller.getClassName() + '.' + caller.getMethodName()
                    + "()." + caller.getLineNumber() + ": ";
        } catch (Exception e) {
            Log.println(Log.WARN, "Log", e.getMessage());
            return "";
        }
    }
}
