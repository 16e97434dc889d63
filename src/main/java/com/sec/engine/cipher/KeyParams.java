/*
 * Holds an AES key spec with an optional IV, a version array and a block size. It acts as a
 * java.security.Key by passing algorithm, encoding and format through to the key spec. The cipher
 * providers build it in their createKeyParams helpers or get it from RsaKeyLoader, read it once
 * while initialising a Cipher, then drop it.
 */
package com.sec.engine.cipher;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeyParams implements Key {
    public final byte[] iv;
    public final SecretKeySpec keySpec;
    public final byte[] version;
    public final int blockSize;

    public KeyParams(SecretKeySpec keySpec, byte[] iv, byte[] version, int blockSize) {
        this.iv = iv;
        this.keySpec = keySpec;
        this.version = version;
        this.blockSize = blockSize;
    }

    /**
     * A new spec is made on each call; a null iv makes IvParameterSpec throw NullPointerException.
     */
    public final IvParameterSpec getIvSpec() {
        return new IvParameterSpec(iv);
    }

    public final SecretKeySpec getKeySpec() {
        return keySpec;
    }

    public final byte[] getVersion() {
        return version;
    }

    public final int getBlockSize() {
        return blockSize;
    }

    @Override
    public final boolean equals(Object paramObject) {
        if (paramObject == this) {
            return true;
        }
        if (!(paramObject instanceof KeyParams)) {
            return false;
        }
        KeyParams k = (KeyParams) paramObject;
        // Two instances are equal when key spec and IV match; version and blockSize are not
        // compared.
        return keySpec.equals(k.keySpec) && Arrays.equals(iv, k.iv);
    }

    @Override
    public final String getAlgorithm() {
        return keySpec.getAlgorithm();
    }

    @Override
    public final byte[] getEncoded() {
        return keySpec.getEncoded();
    }

    @Override
    public final String getFormat() {
        return keySpec.getFormat();
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }
}
