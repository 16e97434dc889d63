package com.sec.engine.security;

import android.util.Base64;

import com.sec.engine.util.Charsets;

/**
 * Decodes the info bytes the native engine hands to {@link AVLA#gci}: version 1 is UTF-8 text, versions 2 and 3
 * are sent on as Base64.
 */
public final class ByteInfoDecoder {
    private ByteInfoDecoder() {
    }

    public static String decodeV1(byte[] bytes) {
        return bytes == null ? null : new String(bytes, Charsets.UTF8);
    }

    public static String decodeV2(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
