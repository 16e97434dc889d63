/*
 * Adapts scan events from ScanHandler to a SecScanCallback, collecting per-app results and
 * reporting progress. onStart resets the shared state (result map, scanned counter, total), and
 * onProgress sets the total. Each onResult stores a ScanResultAdapter keyed by the app's resolved
 * path and reports a percentage, and onResultsReady hands the collected results back. When the
 * callback does not ask for main-thread delivery, a ScanHandlerThread is created and its Handler
 * is exposed through getHandler. The finish, results and error paths clear its pending messages
 * and quit it.
 */
package com.sec.engine.scan;

import android.os.Build;
import android.os.Handler;
import android.util.ArrayMap;

import com.sec.engine.SecScanCallback;
import com.sec.engine.SecScanResult;
import com.sec.engine.result.ScanResultAdapter;
import com.sec.engine.scan2.ScanHandler;
import com.sec.engine.app.info.AppSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ScanCallbackAdapter extends ScanHandler {

    /**
     * Null when there is no callback or it wants main-thread calls, and reset to null once quit,
     * after which getHandler returns null.
     */
    public ScanHandlerThread handlerThread;
    
    public final SecScanCallback callback;
    
    public final Object lock = new Object();
    
    /**
     * Created by onStart, so results reported before that are not stored; writes are guarded by
     * lock.
     */
    public  Map<String, SecScanResult> results;
    
    public final AtomicInteger scannedCount = new AtomicInteger(0);
    
    /**
     * -1000 marks that onProgress has not set a total yet; onResult still divides by it, e.g. 5
     * scanned gives (int) -0.5 = 0.
     */
    public volatile int totalCount = -1000;;
    
    public ScanCallbackAdapter(SecScanCallback callback) {
        this.callback = callback;
        if (callback != null && !callback.isMainThreadCallback()) {
            this.handlerThread = new ScanHandlerThread("OHT", this);
           new StringBuilder().append("create SecScanHandlerThread:").append(handlerThread.getId());
        }
    }

    @Override
    public synchronized Handler getHandler() {
        if (this.handlerThread == null) {
           return  null;
        }
        return this.handlerThread.waitForHandler();
    }

    @Override
    public void onCancel() {
        if (this.handlerThread != null) {
            this.handlerThread.start();
        }
    }

    @Override
    public void onFinish() {
        if(this.callback != null){
            this.callback.onScanError(0, "");
        }
        this.quitHandlerThread("onScanError");
    }

    @Override
    public void onProgress(int total) {
        this.totalCount = total;
        if(this.callback != null){
            this.callback.onStartTotal(total);
        }
    
    }

    @Override
    public void onResultsReady(List<AppSession> list) {
        
        if(this.callback != null){
            if(this.results ==null){
                this.callback.onScanCompleted(new ArrayList<SecScanResult>());
            }else{
                this.callback.onScanCompleted(new ArrayList<SecScanResult>(this.results.values()));
            }
         
        }
        this.quitHandlerThread("onScanFinished");
    }

    @Override
    public void onResult(AppSession appSession) {
        int scanned = this.scannedCount.incrementAndGet();
        ScanResultAdapter resultAdapter = new ScanResultAdapter(appSession);
        synchronized (this.lock) {
            if (this.results != null) {
                // A later result with the same resolved path replaces the earlier one.
                this.results.put(appSession.getApkInfo().getResolvedPath(), resultAdapter);
            }
        }
        if(this.callback != null){
            // Percentage of totalCount, e.g. 5 of 20 gives 25; a total of 0 makes the double
            // division infinite, which casts to Integer.MAX_VALUE.
            this.callback.onScanProgress((int)((double)scanned * 100.0 / (double)this.totalCount), resultAdapter);
        }
    }
    
    @Override
    public void onStart() {
        this.results = new ArrayMap<>();
        this.scannedCount.set(0);
        this.totalCount = -1000;
        if(this.callback != null){
            this.callback.onScanStarted();
        }
    }


    private void quitHandlerThread(String reason) {
        if (this.handlerThread != null) {
            Handler handler = this.getHandler();
            if (handler != null) {
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.removeMessages(3);
                handler.removeMessages(4);
                handler.removeMessages(6);
                handler.removeMessages(5);
                handler.removeMessages(7);
            }

            // quitSafely exists from API 18 and lets already-due messages run; older versions fall
            // back to quit.
            if (Build.VERSION.SDK_INT >= 18) {
                this.handlerThread.quitSafely();
            } else {
                this.handlerThread.quit();
            }

            this.handlerThread = null;
            String.format("mHandlerThread quit at %s", reason);
        }

    }

    
    @Override
    public void onError(int reason) {
        if(this.callback != null){
            this.callback.onScanStopped();
        }
        // Any other reason code notifies the callback but leaves the thread running.
        if (reason == 1) {
            this.quitHandlerThread("onScanCanceled");
        } else if (reason == 2) {
            this.quitHandlerThread("onScanInterrupt");
        }
    }


    
}
