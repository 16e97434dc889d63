package com.sec.engine.support.storage;

import com.sec.engine.util.Charsets;
import com.sec.engine.util.Hasher;

import java.io.File;

/**
 * Log file encoding: each line masked like the engine's other strings (see {@link Hasher}), files marked by a
 * one-byte prefix (1 = log lines, 2 = header).
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static byte[] encryptString(String text) {
        return Hasher.encode(text).getBytes(Charsets.UTF8);
    }

    public static byte[] withKeyPrefix(byte[] bytes, boolean lines) {
        byte[] out = new byte[bytes.length + 1];
        out[0] = (byte) (lines ? 1 : 2);
        System.arraycopy(bytes, 0, out, 1, bytes.length);
        return out;
    }

    /** A file that exists but holds nothing yet (its prefix still has to be written). */
    public static boolean isModified(File file) {
        return file != null && (!file.exists() || file.length() == 0);
    }
}
