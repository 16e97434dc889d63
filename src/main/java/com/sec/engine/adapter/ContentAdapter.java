package com.sec.engine.adapter;

import com.sec.engine.core.SdkGlobals;
import com.sec.engine.update.UpdaterBase;
import com.sec.engine.thread.crash.CrashLogHook;

public final class ContentAdapter extends CrashLogHook {
    public final UpdaterBase source;

    public ContentAdapter(UpdaterBase source) {
        super(SdkGlobals.getDeviceId());
        this.source = source;
    }

    @Override
    public final String getLogTag() {
        return source.getTempDir();
    }
}
