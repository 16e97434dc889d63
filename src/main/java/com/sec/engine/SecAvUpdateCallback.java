package com.sec.engine;

public interface SecAvUpdateCallback {
    public abstract void onStart();

    public abstract void onProgress(int progress);

    public abstract void onCompleted(int result);
}
