package com.sec.engine;

public interface SecAvCheckUpdateCallback {
    /**
     * Informing development that the checkUpdate task has started.
     */
    void onStart();

    /**
     * informing development that the checkUpdate task has completed.
     *
     * @param info Information about the file for verifying the update.
     */
    void onCompleted(SecCheckUpdateInfo info);
}
