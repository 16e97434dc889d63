package com.sec.engine.core;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class SharedReadWriteLock extends ReentrantReadWriteLock {
    public static ReentrantReadWriteLock sharedLock;

    public static synchronized ReentrantReadWriteLock getSharedLock() {
        if (sharedLock == null) {
            sharedLock = new SharedReadWriteLock();
        }
        return sharedLock;
    }
}
