package app.cell;

import android.util.Log;

/** Reports an error caught in the location parts: logs it with the class and method it came from. */
public final class ErrorReporter {
    public static void report(Throwable e, String className, String method) {
        Log.e("ErrorReporter", className + "." + method, e);
    }
}
