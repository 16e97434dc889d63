package com.sec.engine.core;

/**
 * Interface definition for sdk events.
 */
public interface SdkListener {

    void onStarted();

    /**
     * @param message event message
     */
    void onMessage(String message);

}
