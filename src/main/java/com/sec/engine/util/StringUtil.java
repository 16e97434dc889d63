package com.sec.engine.util;

/**
 * String helpers of the engine.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** The last segment of a URL path, or {@code fallback} when it has none. */
    public static String getLastPathSegment(String url, String fallback) {
        if (url == null) {
            return fallback;
        }
        String path = url.replaceAll("[?#].*$", "");
        String segment = path.substring(path.lastIndexOf('/') + 1);
        return segment.isEmpty() ? fallback : segment;
    }

    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Compares dotted versions ("3.0.2", "20240101.ab") part by part, numerically where both parts are numbers;
     * a missing version is the lowest.
     */
    public static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c < 0 ? -1 : 1;
            }
        }
        return 0;
    }
}
