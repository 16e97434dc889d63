package com.sec.engine;

public final class R {
}
