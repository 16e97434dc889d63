package com.sec.engine.update;

public abstract class UpdateCallback {

    public abstract void notifyDone(int ret);

    public abstract void notifyFailure(int key);

    public abstract void notifyProgress(int percentage);
}
