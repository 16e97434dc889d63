package com.sec.engine.security.scanner;

/**
 * The cloud module's ("orion") scanner as the module holds it.
 */
public interface Scanner {
    void setScanConfig(ScanConfig config);
}
