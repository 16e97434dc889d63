/*
 * Picks the hook used during SDK start-up according to a config flag.
 */
package com.sec.engine.antivirus;

import com.sec.engine.data.filter.ChainedFilter;
import com.sec.engine.data.filter.ConfigUtils;

public final class HookFactory {
    public static InitHook createHook() {
        InitHook noop = new InitHook.NoopHook();
        // When the flag is disabled, the hook does nothing and never blocks.
        if (ConfigUtils.isFlagDisabled()) {
            return noop;
        }
        return new ChainedFilter();
    }
}
