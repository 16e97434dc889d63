package com.sec.engine.cipher;

/**
 * <p> Represents an exception which occurs during a cipher operation. </p>
 *
 */
public final class CipherException extends Exception {

    /**
     * Creates a new instance.
     *
     * @param message the detailed message, {@code null} accepted.
     */
    public CipherException(String message) {
        super(message);
    }
}
