/*
 * Hands out two process-wide locks, main and secondary. Each lock is held only through a
 * WeakReference, so once no caller holds it, it can be collected, and a later call then gets a
 * different ReentrantLock. Callers that need the same lock across calls must keep their own
 * reference. If three attempts in a row yield a cleared reference, a strongly held fallback lock
 * is stored and returned from then on.
 */
package com.sec.engine.log.upload;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class LockProvider {
    public static Lock fallbackMainLock;

    public static Lock fallbackSecondaryLock;

    public static WeakReference<Lock> mainLockRef;

    public static WeakReference<Lock> secondaryLockRef;

    public static synchronized Lock getMainLock() {
        int i;
        Lock lock = fallbackMainLock;
        if (lock != null) {
            return lock;
        }
        lock = null;
        // A reference created just now can already be cleared if garbage collection runs before
        // get, so the loop retries up to three times.
        for (i = 0; i < 3; i = i + 1) {
            if (mainLockRef == null || mainLockRef.get() == null) {
                mainLockRef = newLockRef();
            }
            lock = mainLockRef.get();
            if (lock != null) {
                break;
            }
        }
        // Keep a strong lock once the weak references keep getting cleared.
        if (lock == null) {
            fallbackMainLock = new ReentrantLock();
            return fallbackMainLock;
        }
        return lock;
    }

    public static synchronized Lock getSecondaryLock() {
        int i;
        Lock lock = fallbackSecondaryLock;
        if (lock != null) {
            return lock;
        }
        lock = null;
        for (i = 0; i < 3; i = i + 1) {
            if (secondaryLockRef == null || secondaryLockRef.get() == null) {
                secondaryLockRef = newLockRef();
            }
            lock = secondaryLockRef.get();
            if (lock != null) {
                break;
            }
        }
        if (lock == null) {
            fallbackSecondaryLock = new ReentrantLock();
            return fallbackSecondaryLock;
        }
        return lock;
    }

    public static WeakReference<Lock> newLockRef() {
        return new WeakReference<>(new ReentrantLock());
    }
}
