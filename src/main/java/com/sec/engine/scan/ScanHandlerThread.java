/*
 * Runs a looper thread whose Handler dispatches messages to a ScanHandler callback, and lets other
 * threads block until that Handler exists. onLooperPrepared builds the Handler under handlerLock
 * and then wakes waiters on looperLock. waitForHandler only succeeds after start() has run the
 * looper.
 */
package com.sec.engine.scan;

import android.os.Handler;
import android.os.HandlerThread;

import com.sec.engine.scan2.ScanHandler;

public final class ScanHandlerThread extends HandlerThread {
    
    public Handler handler;
    
    public final ScanHandler callback;
    
    public final Object handlerLock = new Object();
    
    public final Object looperLock = new Object();
    
    

    public ScanHandlerThread(String name, ScanHandler callback) {
        super(name);
        this.callback = callback;
    }
    
    public final Handler waitForHandler() {
        synchronized(this.handlerLock) {
            if(this.handler != null) {
                return this.handler;
            }
        }
        
        try {
            synchronized(this.looperLock) {
                // Waits at most two seconds. Because the handler is checked again afterward, a
                // timeout still succeeds if onLooperPrepared has already run.
                this.looperLock.wait(2000L);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    
        synchronized(this.handlerLock) {
            if(this.handler == null) {
                // Reached when the looper was not prepared within the wait.
                throw new RuntimeException("looper prepared failed while scan all!");
            } else {
                return this.handler;
            }
        }
    }
    
    @Override
    public final void onLooperPrepared() {
        synchronized(this.handlerLock) {
            this.handler = new Handler(this.getLooper(), this.callback);
        }
    
        synchronized(this.looperLock) {
            this.looperLock.notifyAll();
        }
    }
}
