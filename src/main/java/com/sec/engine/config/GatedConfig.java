/*
 * Gates every config call on a subclass's readiness check: when isReady is true and chain is set,
 * get, isEnabled, addListener and applyUpdate forward to chain, and otherwise they return null or
 * false, or drop the listener.
 */
package com.sec.engine.config;

import com.sec.engine.core.SdkCallback;

import java.util.Map;

public abstract class GatedConfig extends ConfigLink {

    /**
     * Called at the start of each forwarding method, so it is checked again on every call.
     */
    @Override
    public abstract boolean isReady();

    @Override
    public final Object get(String key) {
        if (isReady()) {
            if (chain != null) {
                return chain.get(key);
            }
        }
        return null;
    }

    @Override
    public final boolean isEnabled(int option) {
        if (isReady()) {
            if (chain != null) {
                return chain.isEnabled(option);
            }
        }
        return false;
    }

    @Override
    public final void addListener(SdkCallback callback) {
        if (isReady()) {
            if (chain != null) {
                chain.addListener(callback);
            }
        }
    }

    @Override
    public final boolean applyUpdate(int tier, Map<String, Object> conf) {
        if (isReady()) {
            if (chain != null) {
                return chain.applyUpdate(tier, conf);
            }
        }
        return false;
    }
}
