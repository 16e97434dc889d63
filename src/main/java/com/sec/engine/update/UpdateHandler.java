package com.sec.engine.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the updater's messages on the main thread and turns them into the update callbacks:
 * 0 check started, 1 check done ({@link UpdateInfo}), 2 update started, 3 progress (arg1), 6 update done (arg1).
 */
public abstract class UpdateHandler extends Handler {
    public UpdateHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                onCheckStart();
                break;
            case 1:
                onCheckCompleted((UpdateInfo) msg.obj);
                break;
            case 2:
                onUpdateStart();
                break;
            case 3:
                onUpdateProgress(msg.arg1);
                break;
            case 6:
                onUpdateCompleted(msg.arg1);
                break;
            default:
                break;
        }
    }

    public abstract void onCheckStart();

    public abstract void onCheckCompleted(UpdateInfo updateInfo);

    public abstract void onUpdateStart();

    public abstract void onUpdateProgress(int progress);

    public abstract void onUpdateCompleted(int result);
}
