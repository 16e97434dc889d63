package com.sec.engine.e.a.skip;

import com.sec.engine.thread.crash.CrashLogHook;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.security.AVLA;

/**
 * 特征库（av）版本号上报 Hook
 */
public final class SigVersionProvider extends CrashLogHook {

    public SigVersionProvider(String n) {
        super(n);
    }

    @Override
    public String getLogTag() {
        AppContext avModule = SdkRegistry.getModule("av");
        if (avModule != null) {
            return AVLA.getInstance().getSigLibVersion();
        }
        return null;
    }
}
