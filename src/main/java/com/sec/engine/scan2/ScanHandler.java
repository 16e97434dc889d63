/*
 * Base callback for scan progress, fed through an Android Handler. handleMessage turns each
 * message's what code into one hook call. arg1 carries the progress or an error code, and obj
 * carries a single session or a session list. Subclasses must implement start, progress, result
 * and finish; error and cancel do nothing by default.
 */
package com.sec.engine.scan2;

import android.os.Handler;
import android.os.Message;

import com.sec.engine.app.info.AppSession;

import java.util.List;

public abstract class ScanHandler implements Handler.Callback {

    public ScanHandler() {
    }

    public abstract void onFinish();

    public abstract void onProgress(int progress);

    public abstract void onResult(AppSession result);

    public abstract void onStart();

    public void onResultsReady(List<AppSession> results) {
        if (results != null) {
            results.size();
        }
    }

    public void onError(int errorCode) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 1 to 7 map to start, progress, (3), single result, result list, error and finish.
        // Unknown codes are ignored, and returning true marks every message as handled.
        switch (msg.what) {
            case 1:
                onStart();
                break;
            case 2:
                onProgress(msg.arg1);
                break;
            case 3:
                Object data = msg.obj;
                break;
            case 4:
                AppSession result = (AppSession) msg.obj;
                onResult(result);
                break;
            case 5:
                List<AppSession> resultList = (List<AppSession>) msg.obj;
                onResultsReady(resultList);
                break;
            case 6:
                onError(msg.arg1);
                break;
            case 7:
                onFinish();
                break;
        }
        return true;
    }

    public Handler getHandler() {
        return null;
    }

    public void onCancel() {
    }
}
