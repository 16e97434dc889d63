package com.sec.engine.util;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Shared, always-resolvable {@link Charset} constants.
 * <p>
 * Falls back to the platform default charset if UTF-8 cannot be resolved.
 */
public final class Charsets {

    public static final Charset UTF8 = resolveUtf8();

    public static Charset resolveUtf8() {
        try {
            return Charset.forName("UTF-8");
        } catch (UnsupportedCharsetException e) {
            return Charset.defaultCharset();
        }
    }
}
