package com.sec.engine;

public class SecSdkConfigClosure {
}
