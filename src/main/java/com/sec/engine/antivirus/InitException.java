/*
 * Start-up failure whose message always begins "SEC init failed.".
 */
package com.sec.engine.antivirus;

public final class InitException extends Exception {
    public InitException(String msg) {
        super(String.format("%s init failed. %s", new Object[]{"SEC", msg}));
    }

    public InitException(String msg, Throwable throwable) {
        super(String.format("%s init failed. %s", new Object[]{"SEC", msg}), throwable);
    }

    public InitException(int code) {
        // For example, code 1004 gives "SEC init failed. code:1004".
        super(String.format("%s init failed. code:%s", new Object[]{"SEC", Integer.valueOf(code)}));
    }
}
