package com.sec.engine.scan4;

import com.sec.engine.scan.util.FuncIdMapper;

/**
 * Functions that the native engine asks about by id: only these may keep their engine-side flags.
 */
public final class FeatureSupport {
    private FeatureSupport() {
    }

    public static boolean isSupported(int funcId) {
        return FuncIdMapper.getFuncMap().indexOfKey(funcId) >= 0;
    }
}
