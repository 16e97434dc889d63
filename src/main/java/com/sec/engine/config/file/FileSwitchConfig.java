/*
 * Picks the configuration source by whether the conf file exists under the given directory,
 * switching the inherited chain to its store or fallback, then reports the chain's readiness.
 */
package com.sec.engine.config.file;

import com.sec.engine.config.GatedConfig;

import java.io.File;

/**
 * A switch lets sdk.conf file to direct sdk to use which configuration
 */
public final class FileSwitchConfig extends GatedConfig {

    public final String path;

    public FileSwitchConfig(final String confDir) {
        this.path = ConfigFiles.confFilePath(confDir);
    }

    @Override
    public final boolean isReady() {
        // With no chain set, nothing can be switched, so the source reports not ready.
        if (chain == null) {
            return false;
        }

        // This check runs on every isReady call, so creating or deleting the file changes the
        // choice at the next call.
        if (new File(path).exists()) {
            chain.useStore();
        } else {
            chain.useFallback();
        }

        return chain.isReady();
    }
}
