/*
 * Callback type handed to native code through AVLA.sjsp.
 */
package com.sec.engine.security;

public interface JniFuncProcess {
    boolean checkFuncEnable(String name, int flag);
}
