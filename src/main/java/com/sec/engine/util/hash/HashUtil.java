package com.sec.engine.util.hash;

import com.sec.engine.util.Charsets;

import java.util.zip.CRC32;

/**
 * A 32-bit hash (CRC-32) of a string.
 */
public final class HashUtil {
    private HashUtil() {
    }

    public static long hash(String text) {
        CRC32 crc = new CRC32();
        if (text != null) {
            crc.update(text.getBytes(Charsets.UTF8));
        }
        return crc.getValue();
    }
}
