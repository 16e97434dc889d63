/*
 * Fallback source whose operations all throw ConfigException, which makes ChainedConfig move on to
 * the next tier; the one exception is isEnabled when sdk.conf exists.
 */
package com.sec.engine.config.file;

import com.sec.engine.core.SdkCallback;
import com.sec.engine.config.ConfigException;
import com.sec.engine.config.ConfigLink;

import java.io.File;
import java.util.Map;

public final class LocalFileConfig extends ConfigLink {

    public final String path;

    public LocalFileConfig(final String confDir) {
        this.path = ConfigFiles.confFilePath(confDir);
    }

    @Override
    public final boolean isReady() throws ConfigException {
        throw new ConfigException();
    }

    @Override
    public final Object get(String key) throws ConfigException {
        throw new ConfigException();
    }

    @Override
    public final boolean isEnabled(int option) throws ConfigException {
        // When the file exists and this link is chained, the tier switches to its store and is
        // asked again, so the store gives the answer; the caller already holds the tier's
        // reentrant monitor.
        if (new File(path).exists() && (chain != null)) {
            chain.useStore(); // sdk.conf exists, switch to the store.
            return chain.isEnabled(option);
        } else {
            throw new ConfigException();
        }
    }

    @Override
    public final void addListener(SdkCallback callback) throws ConfigException {
        throw new ConfigException();
    }

    @Override
    public final boolean applyUpdate(int tier, Map<String, Object> conf) throws ConfigException {
        throw new ConfigException();
    }
}
