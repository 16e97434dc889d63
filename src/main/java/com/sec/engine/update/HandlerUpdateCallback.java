/*
 * Turns update callbacks into messages on an UpdateHandler, carrying the result or percentage in
 * the message's first integer argument; with a null handler every notification is dropped.
 */
package com.sec.engine.update;

import android.os.Message;

public final class HandlerUpdateCallback extends UpdateCallback {

    public final UpdateHandler handler;

    public HandlerUpdateCallback(UpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void notifyStage(int stage) {
        // Only stage 1 is forwarded, as message 2, and other stages are ignored.
        if (handler != null && stage == 1) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void notifyDone(int result) {
        if (handler != null) {
            Message msg = handler.obtainMessage(6, result, 0);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void notifyProgress(int percentage) {
        if (handler != null) {
            Message msg = handler.obtainMessage(3, percentage, 0);
            handler.sendMessage(msg);
        }
    }
}
