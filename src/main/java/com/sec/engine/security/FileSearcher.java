/*
 * Callback type taken by the native NativeUtils.searchFile methods.
 */
package com.sec.engine.security;

public interface FileSearcher {

    String includeSuffix();

    void onSearch(String filePath);

    boolean isStop();
}
