package com.sec.engine.core;

public interface SdkCallback {
    void invoke();
}
