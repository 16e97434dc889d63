package com.sec.engine.util.crypto;

import java.util.zip.Adler32;

/**
 * Checksum (Adler-32) of key text, kept next to its hash in the signature hash.
 */
public final class CipherKeyException {
    public int compute(byte[] data, int length) {
        Adler32 adler = new Adler32();
        adler.update(data, 0, length);
        return (int) adler.getValue();
    }
}
