/*
 * Supplies a terminal chain link whose every overridden operation throws ConfigException. A chain
 * that ends up on it therefore reports failure to its caller as an exception rather than returning
 * a value.
 */
package com.sec.engine.cache;

import com.sec.engine.core.SdkCallback;
import com.sec.engine.config.ConfigException;
import com.sec.engine.config.ConfigLink;

import java.util.Map;

public final class UnsupportedCacheStore extends ConfigLink {

    @Override
    public final Object get(String key) throws ConfigException {
        throw new ConfigException();
    }

    @Override
    public final boolean isReady() throws ConfigException {
        throw new ConfigException();
    }

    @Override
    public final boolean isEnabled(int flag) throws ConfigException {
        throw new ConfigException();
    }

    @Override
    public final void addListener(SdkCallback callback) throws ConfigException {
        throw new ConfigException();
    }

    @Override
    public final boolean applyUpdate(int flag, Map<String, Object> config) throws ConfigException {
        throw new ConfigException();
    }

}
