package com.sec.engine.util;

/**
 * The path segment under the update server's base URL that holds this SDK's update files
 * (&lt;base&gt;/&lt;TOKEN&gt;/&lt;channel&gt;/engine|siglib/...).
 */
public final class Constants {
    public static final String TOKEN = "secsdk";

    private Constants() {
    }
}
