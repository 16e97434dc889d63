package com.sec.engine.core;

import com.sec.engine.config.ChainedConfig;

import java.io.File;

/**
 * Base class for parts of a module; forwards most calls to the owning {@link SdkModule}.
 */
public abstract class ModuleDelegate implements AppContext {
    public final SdkModule module;

    public ModuleDelegate(SdkModule module) {
        if (module == null) {
            throw new NullPointerException("secSdkModule is null");
        }
        this.module = module;
    }

    @Override
    public final String getPath(String path) {
        final File dir = new File(getBaseDir(), path);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    @Override
    public final String getSdkVersion() {
        return module.getSdkVersion();
    }

    @Override
    public final ChainedConfig getConfig() {
        return module.getConfig();
    }

    @Override
    public final int getFlags() {
        return module.getFlags();
    }

    @Override
    public final String getBaseDir() {
        return module.getPath(getModuleName());
    }

    @Override
    public final String getLogDir() {
        return module.getLogDir();
    }

    @Override
    public final String getConfDir() {
        return module.getConfDir();
    }

    @Override
    public final String getTempDir() {
        return module.getTempDir();
    }

    @Override
    public final String getRawDir() {
        return module.getRawDir();
    }

    @Override
    public final SdkContext getContext() {
        return module.getContext();
    }

    @Override
    public final PrefsStore getPrefs() {
        return module.getPrefs();
    }

    @Override
    public final AppContext getAppContext() {
        return module;
    }

    @Override
    public final SdkInfo getAppId() {
        return module.getAppId();
    }

    @Override
    public final String getChannel() {
        return module.getChannel();
    }

    @Override
    public final int getKeyStatus() {
        return module.getKeyStatus();
    }

}
