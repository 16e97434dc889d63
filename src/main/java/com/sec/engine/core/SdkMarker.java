package com.sec.engine.core;

public interface SdkMarker {
}
