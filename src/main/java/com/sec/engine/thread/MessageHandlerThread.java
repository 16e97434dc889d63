/*
 * Runs a looper thread whose Handler is created on that thread and handed back through a lock with
 * wait and notify. start() blocks up to two seconds for the Handler and marks the thread ready
 * only if it appeared. Until then, and after quit(), every send, query and remove method returns
 * false or does nothing. Messages go to the callback field if it was set before the looper
 * started, otherwise to handleMessage. The constructor wraps the uncaught-exception handler so the
 * crash callback sees failures on this thread.
 */
package com.sec.engine.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sec.engine.thread.crash.CrashHandler;
import com.sec.engine.util.Logger;

public class MessageHandlerThread extends HandlerThread implements Handler.Callback {
    public final Object lock = new Object();
    public volatile boolean ready;
    public Handler handler;
    public Handler.Callback callback;

    public MessageHandlerThread(String name, CrashHandler crashHandler) {
        super(name);
        // The wrapped handler is the thread's current one, or the process default when that is
        // null.
        Thread.UncaughtExceptionHandler parent = getUncaughtExceptionHandler();
        if (parent == null) {
            parent = getDefaultUncaughtExceptionHandler();
        }
        setUncaughtExceptionHandler(new ChainedExceptionHandler(crashHandler, parent));
    }

    private Handler awaitHandler() {
        if (handler == null) {
            try {
                // Checking again under the lock covers the case where onLooperPrepared runs
                // between the unlocked check and the wait; without it the notify is lost and start
                // stalls for the full 2 s.
                synchronized (lock) {
                    if (handler == null) {
                        lock.wait(2000L); // wait for onLooperPrepared to create the Handler
                    }
                }
            } catch (InterruptedException e) {
                // On interrupt or timeout the method returns whatever handler exists, possibly
                // null, and start then leaves ready false.
                Logger.logWarnMessage("UHT", "meet interrupted exception!");
            }
        }
        return handler;
    }

    /**
     * Sends message 6 carrying {@code arg} as {@code arg1}.
     */
    public final boolean sendArg(int arg) {
        if (isNotReady()) {
            return false;
        }

        Message msg = handler.obtainMessage(6, arg, 0);
        return postMessage(msg, 0L);
    }

    /**
     * Checks whether a message with the given {@code what} is pending.
     */
    public final boolean hasMessage(int what) {
        if (isNotReady()) {
            return false;
        }
        return handler.hasMessages(what);
    }

    @Override
    public void onLooperPrepared() {
        synchronized (lock) {
            // Runs on the looper thread; the callback field is read only here, so setting it after
            // start has no effect.
            handler = new Handler(getLooper(), callback == null ? this : callback);
            lock.notifyAll();
        }
    }

    @Override
    public boolean quit() {
        ready = false;
        // quitSafely still delivers messages that are already due and drops later delayed ones;
        // ready is cleared first so that new sends are refused.
        return super.quitSafely();
    }

    @Override
    public void start() {
        super.start();
        ready = awaitHandler() != null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private boolean isNotReady() {
        return !ready || handler == null;
    }

    /**
     * Sends an empty message via the {@link Handler}.
     */
    public final boolean sendWhat(int what, long delay) {
        if (isNotReady()) {
            return false;
        }

        return delay > 0L ? handler.sendEmptyMessageDelayed(what, delay) : handler.sendEmptyMessage(what);
    }

    /**
     * Sends a message carrying an object payload.
     */
    public final boolean sendObject(int what, Object obj, long delay) {
        if (isNotReady()) {
            return false;
        }

        Message msg = handler.obtainMessage(what, obj);
        return postMessage(msg, delay);
    }

    private boolean postMessage(Message msg, long delay) {
        if (isNotReady()) {
            return false;
        }

        return delay > 0L ? handler.sendMessageDelayed(msg, delay) : handler.sendMessage(msg);
    }

    /**
     * Removes pending messages for each provided {@code what}.
     */
    public final void removeMessages(int[] whatArr) {
        if (isNotReady()) {
            return;
        }

        for (int what : whatArr) {
            handler.removeMessages(what);
        }
    }
}
