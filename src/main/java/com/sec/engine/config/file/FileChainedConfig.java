/*
 * Tier 1 built over one configuration directory: a FileSwitchConfig gate, then an SdkConfStore
 * store and a LocalFileConfig fallback, both of which use that directory's sdk.conf.
 */
package com.sec.engine.config.file;

import android.content.Context;

import com.sec.engine.config.ChainedConfig;

public final class FileChainedConfig extends ChainedConfig {

    public FileChainedConfig(final String confDir, final Context context) {
        super(
                new FileSwitchConfig(confDir),          // gate
                new SdkConfStore(confDir, context),     // store
                new LocalFileConfig(confDir),           // fallback
                1);                                     // tier
    }
}
