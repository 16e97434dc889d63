package com.sec.engine.support.device;

import android.content.Context;

import com.sec.engine.core.SdkContext;
import com.sec.engine.identity.RandomIdStore;

/**
 * The device's random id (kept by {@link RandomIdStore}) as the uid/uuid the engine reports and matches rules on.
 */
public final class UuidProvider {
    private UuidProvider() {
    }

    /** Reads or creates the id once the SDK context is there. */
    public static void init() {
        getUuid(SdkContext.getInstance());
    }

    public static String getUuid(Context context) {
        return context == null ? null : RandomIdStore.getOrCreateId(context);
    }

    public static String getUid(Context context) {
        return getUuid(context);
    }
}
