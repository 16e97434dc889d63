/*
 * Static switches shared by all callers: mode starts at 2 and markReady sets it to 1, while
 * enabled is only read here.
 */
package com.sec.engine.app.info;

public final class RuntimeFlags {
    public static boolean enabled;
    public static int mode = 2;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void markReady() {
        mode = 1;
    }

    public static int getMode() {
        return mode;
    }
}
