package com.sec.engine.core;

public interface SdkInfo {

    String getName();

    String getVersion();

    SdkState getState();

}
