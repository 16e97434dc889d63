/*
 * Connects the av engine to the generic UpdaterBase flow: engine packages are installed through
 * AVLA as type 0 and signature packages as type 1. A native result of exactly 1 counts as success
 * and is returned as 1, anything else as -1. Signature results also go to the update strategy, and
 * successes refresh the config chain and notify the listeners gathered through setCallback. The
 * remaining overrides supply the update folder, engine version, CPU-specific name and the config
 * keys for update URLs and channel.
 */
package com.sec.engine.manager.update;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkListener;
import com.sec.engine.config.ChainedConfig;
import com.sec.engine.manager.update.UpdateStrategy.UpdateMode;
import com.sec.engine.security.AVLA;
import com.sec.engine.update.UpdaterBase;
import com.sec.engine.log.upload.LogSender;
import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Update executor for the av module: installs engine and signature packages
 * through AVLA and notifies the registered listeners.
 */
public class AvUpdateTask extends UpdaterBase {

    /**
     * Copy-on-write list, so notification loops iterate a snapshot and a listener added meanwhile
     * does not disturb them; the same listener added twice is notified twice.
     */
    public final List<SdkListener> listeners =
            new CopyOnWriteArrayList<>();

    public final UpdateStrategy strategy;

    public AvUpdateTask(AppContext mod) {
        super(mod);
        this.strategy = DefaultUpdateStrategy.createWrapped(mod);
    }

    @Override
    public final int installEngine(String path, String version) {
        if (AVLA.getInstance().installPackage(path, 0, version, null) == 1) {
            if (!this.listeners.isEmpty()) {
                for (SdkListener listener : this.listeners) {
                    listener.onMessage(version);
                }
            }
            return 1;
        }

        return -1;
    }

    @Override
    public int installSignature(String path, String version, String mode) {
        // The raw result reaches the strategy before it is mapped to 1 or -1, so failures are
        // recorded as well.
        int ret = AVLA.getInstance().installPackage(path, 1, version, mode);
        Logger.logDebugf("AvUpdate", "installSig ret:%d", ret);
        this.strategy.notifyResult(ret, version, mode);
        if (ret == 1) {
            // Config is reset and re-applied only after a successful signature install, and before
            // listeners hear of it.
            ChainedConfig chain = this.config.getConfig();
            chain.resetToGate();
            chain.applyUpdate(2, null);
            if (!this.listeners.isEmpty()) {
                for (SdkListener listener : this.listeners) {
                    listener.onStarted();
                }
            }

            return 1;
        }

        return -1;
    }

    @Override
    public final void setCallback(SdkListener callback) {
        this.listeners.add(callback);
    }

    @Override
    public final void addListener(BaseReport report) {
        LogSender.submit(report);
    }

    @Override
    public final String getTempDir() {
        // refreshMode also stores the mode in UpdateStrategy.currentMode, which a later
        // notifyResult reports as the previous mode.
        UpdateMode mode = this.strategy.refreshMode();
        if (mode == UpdateMode.TOTAL) {
            return "total";
        }
        return AVLA.getInstance().getSigLibVersion();
    }

    @Override
    public final String getDataDir() {
        return AVLA.getInstance().getEngineVersion();
    }

    @Override
    public final void flushLogs() {
        LogSender.flush();
    }

    @Override
    public final String getVersionName() {
        // Exact names are tested before prefixes, and arm64 before arm, since arm64-v8a also
        // starts with arm; e.g. armeabi-v7a gives v7a and plain armeabi gives an empty string.
        String platform = AVLA.getInstance().getCpuPlatform();
        if ("x86".equals(platform)) {
            return "x86";
        }
        if ("x86_64".equals(platform)) {
            return "x86/64";
        }
        if ("mips".equals(platform)) {
            return "mips";
        }
        if ("mips64".equals(platform)) {
            return "mips/64";
        }
        if (platform.startsWith("arm64")) {
            return "64";
        }
        if (platform.startsWith("armeabi-v7a")) {
            return "v7a";
        }
        if (platform.startsWith("arm")) {
            return "";
        }
        return "unknown";
    }

    @Override
    public final String getFallbackName() {
        return "av.updateUrl.siglib";
    }

    @Override
    public final String getEngineName() {
        return "av.updateUrl.engine";
    }

    @Override
    public final String getProductName() {
        return "av.channel";
    }
}
