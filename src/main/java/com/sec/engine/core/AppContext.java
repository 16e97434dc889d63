package com.sec.engine.core;

import com.sec.engine.config.ChainedConfig;

/**
 * A module of the SDK as its parts see it: its directories, prefs, config, app key and the SDK context.
 * Implemented by {@link SdkModule} and by the parts that forward to it ({@link ModuleDelegate}).
 */
public interface AppContext {
    String getPath(String path);

    String getModuleName();

    String getBaseDir();

    String getLogDir();

    String getConfDir();

    String getTempDir();

    String getRawDir();

    SdkContext getContext();

    PrefsStore getPrefs();

    AppContext getAppContext();

    String getSdkVersion();

    ChainedConfig getConfig();

    int getFlags();

    SdkInfo getAppId();

    String getChannel();

    int getKeyStatus();
}
