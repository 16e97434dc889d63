package com.sec.engine.security.scanner;

/**
 * Where the cloud module's scanner finds the engine directory (see {@code AvlPathProvider}).
 */
public interface PathProvider {
}
