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
    public final String getDirPath(String path) {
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
        return module.getDirPath(getModuleDirName());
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
    public final SdkContext getSdkContext() {
        return module.getSdkContext();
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
    public final SdkInfo getSdkInfo() {
        return module.getSdkInfo();
    }

}
