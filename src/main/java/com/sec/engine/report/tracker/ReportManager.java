/*
 * Acts as a singleton gate in front of FuncInfoBuffer. Appends and flushes go through only when
 * the first registered SDK module has a config and its "sdk.etr" state resolves to 1. The check
 * runs on every call, so while the setting is off, entries already buffered stay in the store
 * unsent.
 */
package com.sec.engine.report.tracker;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.helper.UserStateHelper;

/** Buffers function ids and flushes them, when enabled by the "sdk.etr" setting. */
public final class ReportManager {
    public final FuncInfoBuffer buffer = new FuncInfoBuffer();

    /**
     * The holder class creates the instance the first time getInstance runs.
     */
    private static final class InstanceHolder {
        private static final ReportManager INSTANCE = new ReportManager();
    }

    private ReportManager() {}

    public static ReportManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean isEnabled() {
        String[] sdkArrays = SdkRegistry.getModuleNames();
        // Only the first module name is consulted. A null or empty array disables reporting.
        AppContext ctx = sdkArrays != null && sdkArrays.length != 0
                ? SdkRegistry.getModule(sdkArrays[0]) : null;
        if (ctx != null && ctx.getConfig() != null) {
            return UserStateHelper.applyUserState(ctx, "sdk.etr") == 1;
        }
        return false;
    }

    public void append(int funcId) {
        if (!isEnabled())
            return;
        buffer.appendEntry(funcId);
    }

    /** Flushes buffered entries. */
    public void flush() {
        if (!isEnabled())
            return;
        buffer.flushPending();
    }
}
