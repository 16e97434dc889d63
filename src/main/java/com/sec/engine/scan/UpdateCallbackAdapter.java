/*
 * Adapts UpdateHandler events to the SecAvCheckUpdateCallback and SecAvUpdateCallback interfaces.
 * Check events go only to the check callback and update events only to the update callback. An
 * event is silently dropped when its callback is null, so either single-argument constructor
 * yields an adapter that ignores the other kind of event.
 */
package com.sec.engine.scan;

import com.sec.engine.SecAvCheckUpdateCallback;
import com.sec.engine.SecAvUpdateCallback;
import com.sec.engine.result.UpdateInfoAdapter;
import com.sec.engine.update.UpdateHandler;
import com.sec.engine.update.UpdateInfo;

public final class UpdateCallbackAdapter extends UpdateHandler {
    
    public SecAvCheckUpdateCallback checkUpdateCallback;
    public SecAvUpdateCallback updateCallback;
    
    public UpdateCallbackAdapter(SecAvCheckUpdateCallback callback){
        this(callback,null);
    }
    
    public UpdateCallbackAdapter(SecAvUpdateCallback callback){
        this(null,callback);
    }
    
    public UpdateCallbackAdapter(SecAvCheckUpdateCallback callback,SecAvUpdateCallback updateCallback){
        this.checkUpdateCallback = callback;
        this.updateCallback = updateCallback;
    }
    
    @Override
    public void onCheckStart() {
        if (null != this.checkUpdateCallback ){
            this.checkUpdateCallback.onStart();
        }
    }
    
    @Override
    public void onCheckCompleted(UpdateInfo updateInfo) {
        if (null != this.checkUpdateCallback ){
            // Wraps UpdateInfo in UpdateInfoAdapter, so the callback receives the adapter type
            // rather than UpdateInfo itself.
            this.checkUpdateCallback.onCompleted(new UpdateInfoAdapter(updateInfo));
        }
    }
    
    
    @Override
    public void onUpdateStart() {
        if (null != this.updateCallback ){
            this.updateCallback.onStart();
        }
    }
    
    @Override
    public void onUpdateProgress(int i) {
        if (null != this.updateCallback ){
            // The progress value is passed through unchanged.
            this.updateCallback.onProgress(i);
        }
    }
    
    @Override
    public void onUpdateCompleted(int i) {
        if (null != this.updateCallback ){
            this.updateCallback.onCompleted(i);
        }
    }
}
