package com.sec.engine.update;

import android.os.Message;

public final class HandlerUpdateCallback extends UpdateCallback {

    public final UpdateHandler handler;

    public HandlerUpdateCallback(UpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void notifyDone(int ret) {
        if (handler != null && ret == 1) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void notifyProgress(int percentage) {
        if (handler != null) {
            Message msg = handler.obtainMessage(6, percentage, 0);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void notifyFailure(int key) {
        if (handler != null) {
            Message msg = handler.obtainMessage(3, key, 0);
            handler.sendMessage(msg);
        }
    }
}
