/*
 * Callback consulted during SDK start-up through isBlocked, then told through onInitDone once
 * start-up succeeds; NoopHook reports not blocked and ignores completion.
 */
package com.sec.engine.antivirus;

import com.sec.engine.core.SdkModule;

public abstract class InitHook {

    public static final class NoopHook extends InitHook {

        @Override
        public final boolean isBlocked(SdkModule secAContext) {
            return false;
        }

        @Override
        public final void onInitDone(SdkModule secAContext) {
        }
    }

    public abstract boolean isBlocked(SdkModule secAContext);

    public abstract void onInitDone(SdkModule secAContext);
}
