/*
 * Runs one SdkInitializer2 start-up on a worker thread and stores its status code in a shared
 * AtomicInteger, which initSync reads once startAndWait returns.
 */
package com.sec.engine.antivirus;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class InitTask implements Runnable {
    public final Context context;
    public final AtomicInteger result;
    public final SdkInitializer2 owner;

    public InitTask(SdkInitializer2 initializer, Context ctx, AtomicInteger status) {
        this.owner = initializer;
        this.context = ctx;
        this.result = status;
    }

    @Override
    public final void run() {
        int status = SdkInitializer2.initOn(this.owner, this.context);
        // Holds 0 on success and -1 on failure, as returned by doInit.
        this.result.set(status);
    }
}
