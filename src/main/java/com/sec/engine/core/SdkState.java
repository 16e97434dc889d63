package com.sec.engine.core;

public interface SdkState {
    boolean isReady();

    int getCode();
}
