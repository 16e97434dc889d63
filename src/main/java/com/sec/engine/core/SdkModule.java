package com.sec.engine.core;

import android.content.Context;
import android.util.ArrayMap;

import java.io.File;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class SdkModule implements AppContext {
    public final SdkContext sdkContext;

    public final Map<String, Object> moduleCache;

    public final ReentrantReadWriteLock lock;

    public SdkModule(SdkContext sdkContext) {
        if (sdkContext == null) {
            throw new NullPointerException("secContext is null");
        }
        this.sdkContext = sdkContext;
        this.moduleCache = new ArrayMap<>();
        this.lock = new ReentrantReadWriteLock();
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
    public final String getModuleName() {
        return "secsdk";
    }

    @Override
    public final String getBaseDir() {
        // the app-private "secsdk" directory
        return sdkContext.getDir("secsdk", Context.MODE_PRIVATE).getAbsolutePath();
    }

    @Override
    public final String getLogDir() {
        return getPath("sdk_log");
    }

    @Override
    public final String getConfDir() {
        return getPath("sdk_conf");
    }

    @Override
    public final String getTempDir() {
        return getPath("sdk_temp");
    }

    @Override
    public final String getRawDir() {
        return getPath("sdk_raw");
    }

    @Override
    public final SdkContext getContext() {
        return sdkContext;
    }

    @Override
    public final PrefsStore getPrefs() {
        return new PrefsStore(sdkContext);
    }

    @Override
    public final AppContext getAppContext() {
        return this;
    }

    public void onSetup(SdkCallback callback) {
    }

}
