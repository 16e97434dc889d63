/*
 * Logs only the throwable's message, at debug level, under the given tag.
 */
package com.sec.engine.json;

import com.sec.engine.util.Logger;

public final class ThrowableLogger {
    public static void logError(String tag, Throwable error) {
        Logger.logDebug(tag, error.getMessage());
    }
}
