/*
 * Shared base for updaters. Subclasses name configuration keys, and this class reads them from the
 * chained config to build engine and signature-library paths, where an UpdateSource path can
 * replace the configured base location. It also reports network state, tests the runtime mode,
 * prepares the update directory and schedules a config update on stop.
 */
package com.sec.engine.update;

import com.sec.engine.app.info.RuntimeFlags;
import com.sec.engine.core.AppContext;
import com.sec.engine.config.ChainedConfig;
import com.sec.engine.log.upload.ConfigUpdater;
import com.sec.engine.util.NetworkUtils;

import java.io.File;

public abstract class UpdaterBase implements UpdateController, UpdateObserver {

    /**
     * Static and shared by every instance; it starts false.
     */
    public static boolean enabled;

    public final AppContext config;

    public UpdaterBase(AppContext config) {
        this.config = config;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public final AppContext getConfig() {
        return config;
    }

    public final String getSigLibPath(String otaTag) {
        return getSigLibPath(otaTag, (UpdateSource) null);
    }

    public final boolean isPathValid() {
        return NetworkUtils.isNetworkAvailable(config.getContext());
    }

    public final int getLevel() {
        return NetworkUtils.getNetworkType(config.getContext());
    }

    /**
     * Creates the baseDir/moduleName directory when absent, ignoring whether mkdirs succeeds, and
     * returns the path of an update entry inside it without creating that entry.
     */
    public final String getUpdateFilePath() {
        String path = config.getAppContext().getBaseDir();
        String updateDir = config.getModuleName();

        File dirFile = new File(path, updateDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File pathFile = new File(dirFile, "update");
        return pathFile.getAbsolutePath();
    }

    public abstract String getProductName();

    public abstract String getVersionName();

    public abstract String getEngineName();

    public abstract String getFallbackName();

    /**
     * Does nothing when config is null or ConfigUpdater.create returns null; synchronized on this
     * instance so concurrent stops run one after another.
     */
    public final synchronized void stop() {
        if (config == null) {
            return;
        }

        ConfigUpdater updater = ConfigUpdater.create(config);
        if (updater != null) {
            updater.schedule();
        }
    }

    public final String getEnginePath(String otaTag) {
        return getEnginePath(otaTag, (UpdateSource) null);
    }

    public final boolean isForced() {
        return RuntimeFlags.getMode() == 1;
    }

    public final String getEnginePath(String otaTag, UpdateSource source) {
    	ChainedConfig chain = config.getConfig();
        // The product name and engine location are config values looked up by key, but the version
        // is used exactly as getVersionName returns it.
        String product = (String) chain.get(getProductName());
        String version = getVersionName();
        
        return UpdatePaths.buildConfigPath(
        		source == null ? (String) chain.get(getEngineName()) : source.getPath(),
                product, 
                version,
                UpdatePaths.BASE_DIR,
                otaTag);
    }

    public final String getSigLibPath(String otaTag, UpdateSource source) {
    	ChainedConfig chain = config.getConfig();
        String product = (String) chain.get(getProductName());
        
        // Unlike the engine path, no version is passed, and the base location comes from the
        // config key named by getFallbackName unless a source is given.
        return UpdatePaths.buildSigLibPath(
        		source == null ? (String) chain.get(getFallbackName()) : source.getPath(),
                product,
                UpdatePaths.BASE_DIR,
                otaTag);
    }

}
