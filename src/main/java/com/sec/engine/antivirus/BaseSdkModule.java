/*
 * Base SDK module that builds its configuration chain through the subclass's createEngine during
 * construction and answers identity and state queries from global SDK settings. Identity comes
 * from AppInfoProvider. Its version is the app key, read from the manifest and cached in
 * SdkGlobals, and its state code is what AvEngineManager.isSdkReady tests. Feature checks read the
 * chain while holding the read lock of rwLock.
 */
package com.sec.engine.antivirus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.sec.engine.core.SdkCallback;
import com.sec.engine.core.SdkContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.core.SdkInfo;
import com.sec.engine.core.SdkModule;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.core.SdkState;
import com.sec.engine.config.ChainedConfig;
import com.sec.engine.util.Logger;
import com.sec.engine.util.PackageUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * SdkModule backed by a chained configuration created by subclasses.
 */
public abstract class BaseSdkModule extends SdkModule {
    /**
     * Assigned from createEngine inside the constructor, which runs before subclass field
     * initialisers, so createEngine must not depend on subclass fields.
     */
    public final ChainedConfig sdkEngine;
    public final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    public final AppInfoProvider appInfoProvider = new AppInfoProvider();

    public BaseSdkModule(SdkContext sdkContext, String deviceId) {
        this(sdkContext);
        // The device id is set only after the single-argument constructor, so createEngine still
        // sees the earlier global value.
        SdkGlobals.setDeviceId(deviceId);
    }

    public BaseSdkModule(SdkContext sdkContext) {
        super(sdkContext);
        // Records flag 1 in RequiredFiles, alongside the flag 4 from AvEngineManager.
        RequiredFiles.addFlags(1);
        this.sdkEngine = createEngine();
    }

    public abstract ChainedConfig createEngine();

    /**
     * Registers a callback with the engine configuration.
     */
    @Override
    public synchronized void onSetup(SdkCallback callback) {
        // Synchronized so concurrent setups add their callbacks one at a time.
        this.sdkEngine.addListener(callback);
    }

    @Override
    public SdkInfo getAppId() {
        return this.appInfoProvider;
    }

    @Override
    public ChainedConfig getConfig() {
        return this.sdkEngine;
    }

    @Override
    public String getSdkVersion() {
        // Returns the same session id that AppInfoProvider.getName returns.
        return SdkGlobals.getSessionId();
    }

    @Override
    public int getFlags() {
        return SdkSettings.getFlags();
    }

    @Override
    public String getChannel() {
        return (String) this.sdkEngine.get("av.channel");
    }

    /**
     * Check whether a specific feature is available.
     */
    public boolean checkFeature(int featureId) {
        Lock readLock = this.rwLock.readLock();
        try {
            readLock.lock();
            // The null check covers a createEngine that returned null.
            return this.sdkEngine != null && this.sdkEngine.isEnabled(featureId);
        } finally {
            readLock.unlock();
        }
    }

    public static final class SdkStatusProvider implements SdkState {
        @Override
        public final boolean isReady() {
            return SdkSettings.isEnabled();
        }

        @Override
        public final int getCode() {
            // This code is what isSdkReady compares against zero.
            return SdkSettings.getErrorCode();
        }
    }

    /**
     * Inner class so getVersion can reach the enclosing module's context.
     */
    public final class AppInfoProvider implements SdkInfo {
        public final SdkStatusProvider statusProvider = new SdkStatusProvider();

        @Override
        public final String getName() {
            return SdkGlobals.getSessionId();
        }

        @Override
        public final String getVersion() {
            // The manifest lookup runs only while the cached value is empty, so a failed read is
            // retried on later calls.
            if (TextUtils.isEmpty(SdkGlobals.getRegion())) {
                String appKey = null;
                Context context = BaseSdkModule.this.getContext();
                if (context != null) {
                    ApplicationInfo appInfo = PackageUtil.getApplicationInfo(context, context.getPackageName());
                    if (appInfo != null && appInfo.metaData != null) {
                        // The first key name wins; the second is read only when the first is
                        // absent.
                        appKey = appInfo.metaData.getString("SEC_OPENSDK_APPKEY");
                        if (appKey == null) {
                            appKey = appInfo.metaData.getString("SEC_SDK_APPKEY");
                        }
                    }
                    if (TextUtils.isEmpty(appKey)) {
                        Logger.logWarn("Failed to get appKey from AndroidManifest.xml!");
                    }
                }
                // Stores null when there is no context or no key was found.
                SdkGlobals.setRegion(appKey);
            }
            return SdkGlobals.getRegion();
        }

        @Override
        public final SdkState getState() {
            return this.statusProvider;
        }
    }
}
