package com.sec.engine.core;

import android.util.ArrayMap;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class SdkRegistry {
    public final static Map<String, AppContext> modules = new ArrayMap<>();

    public final static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public static AppContext getModule(String name) {
        final Lock readLock = lock.readLock();
        readLock.lock();
        try {
            return modules.get(name);
        } finally {
            readLock.unlock();
        }
    }

    public static String[] getModuleNames() {
        final Lock readLock = lock.readLock();
        readLock.lock();
        try {
            return modules.keySet().toArray(new String[0]);
        } finally {
            readLock.unlock();
        }
    }

    // may only be called once
    public static void registerModules(Map<String, AppContext> moduleCache) {
        final Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            if (!modules.isEmpty()) {
                throw new IllegalStateException("setSdkModuleCache may only be called once");
            }
            modules.putAll(moduleCache);
        } finally {
            writeLock.unlock();
        }
    }
}
