package com.sec.engine.cloud;

import android.content.Context;

import com.sec.engine.cloud.cache.ResultCache;
import com.sec.engine.security.scanner.Scanner;

/**
 * Bundles the context, scanner and result cache of the cloud module.
 */
public final class ScanSession {

    public final Context context;
    public final Scanner scanner;
    public final ResultCache cache;

    public ScanSession(Context context, Scanner scanner, ResultCache cache) {
        this.context = context;
        this.scanner = scanner;
        this.cache = cache;
    }
}
