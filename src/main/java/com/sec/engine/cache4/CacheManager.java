/*
 * Chooses the active rule from two sources: the one held by ConfigStore and one loaded from the
 * engine through SdkConfig. The choice is mirrored into CacheFlags. The class also accepts new
 * configuration wrapped in a JSON field and builds an upload report gated by RefreshTimer.
 * Construction loads at once and registers a RefreshListener, so each module setup callback
 * repeats the load. Callers share one instance through getInstance or getOrCreate.
 */
package com.sec.engine.cache4;

import android.os.Build;
import android.text.TextUtils;

import com.sec.engine.json.ThrowableLogger;
import com.sec.engine.config2.CacheKeyTable;
import com.sec.engine.config2.Rule;
import com.sec.engine.config2.SdkConfig;
import com.sec.engine.config2.Toggle;
import com.sec.engine.data.error.DataException;
import com.sec.engine.cache.store.CacheFlags;
import com.sec.engine.cache.store.ConfigStore;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.PrefsStore;
import com.sec.engine.core.SdkContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.core.SdkModule;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.config.ChainedConfig;
import com.sec.engine.manager.AvEngine;
import com.sec.engine.security.AVLA;
import com.sec.engine.support.device.UuidProvider;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheManager {
    public static CacheManager instance;
    public final AtomicReference<Rule> cachedConfig;
    public final AvEngine engine;
    public final CacheFlags flags;
    public final RefreshTimer refreshTimer;
    public final ConfigStore store;

    /**
     * Store and flags must be assigned before loadConfig, because applyConfig reads both of them.
     */
    public CacheManager(AvEngine engine) {
        this.cachedConfig = new AtomicReference<>();
        this.engine = engine;
        this.refreshTimer = new RefreshTimer(engine);
        SdkModule module = this.engine.module;
        this.store = ConfigStore.getInstance(module);
        this.flags = new CacheFlags(module);
        loadConfig();
        module.onSetup(new RefreshListener(this));
    }

    public static void reload(CacheManager m) {
        m.loadConfig();
    }

    /**
     * If SdkConfig fails to load or has no rule, the previous override is kept. applyConfig still
     * runs, so the flags reflect the current best rule.
     */
    private void loadConfig() {
        SdkConfig cfg;
        try {
            cfg = SdkConfig.load(this.engine);
        } catch (DataException e) {
            ThrowableLogger.logError("ClCo", e);
            cfg = null;
        }
        if (cfg != null) {
            Rule rule = cfg.getRule();
            if (rule != null) {
                this.cachedConfig.set(rule);
            }
        }
        applyConfig();
    }

    private void applyConfig() {
        Rule config = getBestConfig();
        this.flags.syncFlags(config);
    }

    /**
     * Picks the higher-priority rule, and a tie goes to the stored rule. For example, stored
     * priority 5 against override 3 picks the stored rule. Only the winner is checked, so an
     * unconditional winner yields null even when the other rule would pass.
     */
    public final Rule getBestConfig() {
        Rule localRule = this.store.getCachedConfig();
        Rule overrideRule = this.cachedConfig.get();
        if (overrideRule == null) {
            return validOrNull(localRule);
        }
        if (localRule == null) {
            return validOrNull(overrideRule);
        }
        return validOrNull(localRule.getPriority() >= overrideRule.getPriority() ? localRule : overrideRule);
    }

    /**
     * The byte argument only selects a constructor and is not kept.
     */
    public final Flusher getFlusher() {
        return new Flusher(this.store, (byte) 0);
    }

    public final Toggle getSettings() {
        return this.store.getCachedSettings();
    }

    public final void markRefreshed() {
        this.refreshTimer.markRefreshed();
    }

    /**
     * The wrapper field must hold JSON encoded as a string, not a nested object. The rule and the
     * settings are stored in turn and their results ignored, and then the best rule is chosen
     * again so the flags follow any change.
     */
    public final void loadFromJson(JSONObject content) {
        String key = CacheKeys.getWrapperKey();
        if (!content.has(key)) {
            return;
        }
        try {
            String jsonStr = content.getString(key);
            JSONObject innerJson = new JSONObject(jsonStr);
            try {
                SdkConfig config = SdkConfig.parse(innerJson);
                this.store.storeConfig(config.getRule());
                this.store.storeSettings(config.getFlag());
                applyConfig();
            } catch (DataException e) {
                ThrowableLogger.logError("ClCo", e);
            }
        } catch (JSONException e2) {
            ThrowableLogger.logError("ClCo", e2);
        }
    }

    /**
     * A rule marked unconditional counts as no rule at all.
     */
    public static Rule validOrNull(Rule rule) {
        if (rule != null && !rule.isUnconditional()) {
            return rule;
        }
        return null;
    }

    public static final class Flusher {
        public final ConfigStore store;

        public Flusher(ConfigStore configStore) {
            this.store = configStore;
        }

        public Flusher(ConfigStore configStore, byte marker) {
            this(configStore);
        }

        /**
         * Clears only when settings are held in memory. A settings file left on disk while memory
         * is empty stays in place.
         */
        public final void flush() {
            Toggle settings = this.store.getCachedSettings();
            if (settings != null) {
                this.store.clearRemote();
            }
        }
    }

    public static final class CacheKeys implements CacheKeyTable {
        /**
         * Shares KEYS[2] with releaseKey, but the two never meet in one object: wrapperKey names
         * the field in the caller's object, while releaseKey sits inside the report.
         */
        public static final String wrapperKey = CacheKeyTable.KEYS[2];
        public static final String engineIdKey = CacheKeyTable.KEYS[0];
        public static final String modelKey = CacheKeyTable.KEYS[1];
        public static final String releaseKey = CacheKeyTable.KEYS[2];
        public static final String engineVersionKey = CacheKeyTable.KEYS[3];
        public static final String sigLibVersionKey = CacheKeyTable.KEYS[4];
        public static final String deviceInfoKey = CacheKeyTable.KEYS[5];
        public static final String cacheKey = CacheKeyTable.KEYS[6];
        public static final String matchKey = CacheKeyTable.KEYS[7];

        public static String getEngineIdKey() {
            return engineIdKey;
        }

        public static String getDeviceInfoKey() {
            return deviceInfoKey;
        }

        public static String getModelKey() {
            return modelKey;
        }

        public static String getReleaseKey() {
            return releaseKey;
        }

        public static String getEngineVersionKey() {
            return engineVersionKey;
        }

        public static String getSigLibVersionKey() {
            return sigLibVersionKey;
        }

        public static String getCacheKey() {
            return cacheKey;
        }

        public static String getMatchKey() {
            return matchKey;
        }

        public static String getWrapperKey() {
            return wrapperKey;
        }
    }

    /**
     * Returns null when no instance exists yet and the "av" module is not an AvEngine.
     */
    public static synchronized CacheManager getInstance() {
        CacheManager cacheManager;
        synchronized (CacheManager.class) {
            if (instance == null) {
                AppContext module = SdkRegistry.getModule("av");
                if (module instanceof AvEngine) {
                    instance = getOrCreate((AvEngine) module);
                }
            }
            cacheManager = instance;
        }
        return cacheManager;
    }

    public static synchronized CacheManager getOrCreate(AvEngine engine) {
        CacheManager cacheManager;
        synchronized (CacheManager.class) {
            if (instance != null) {
                cacheManager = instance;
            } else {
                instance = new CacheManager(engine);
                cacheManager = instance;
            }
        }
        return cacheManager;
    }

    /**
     * Writes the report as a string under the wrapper key of the given object. Returns NOT_ALLOWED
     * while the refresh interval has not passed. The timer is not reset here, so the caller must
     * call markRefreshed after a successful upload.
     */
    public final Status uploadInfo(JSONObject out) {
        if (!this.refreshTimer.isRefreshDue()) {
            return Status.NOT_ALLOWED;
        }
        SdkContext context = this.engine.getContext();
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put(CacheKeys.getEngineIdKey(), this.engine.getModuleName());
            String deviceInfo = UuidProvider.getUuid(context);
            reportJson.put(CacheKeys.getDeviceInfoKey(), deviceInfo);
            reportJson.put(CacheKeys.getModelKey(), Build.MODEL);
            reportJson.put(CacheKeys.getReleaseKey(), Build.VERSION.RELEASE);
            String engineVer = AVLA.getInstance().getEngineVersion();
            reportJson.put(CacheKeys.getEngineVersionKey(), engineVer);
            String signatureId = AVLA.getInstance().getSigLibVersion();
            reportJson.put(CacheKeys.getSigLibVersionKey(), signatureId);
            Rule cached = this.store.getCachedConfig();
            String cachedId = cached != null ? cached.getName() : null;
            // The cache field is added only when the stored rule has a non-empty name.
            if (!TextUtils.isEmpty(cachedId)) {
                reportJson.put(CacheKeys.getCacheKey(), cachedId);
            }
            String expectedId = SdkGlobals.getValue("av.siglib");
            String currentId = AVLA.getInstance().getSigLibVersion();
            // For example, if "av.siglib" is "s7" and the library reports "s7", match is 1. An
            // empty current version gives 0 even when the expected value is also empty.
            int match = !TextUtils.isEmpty(currentId) && currentId.equals(expectedId) ? 1 : 0;
            reportJson.put(CacheKeys.getMatchKey(), match);
            out.put(CacheKeys.getWrapperKey(), reportJson.toString());
            return Status.SUCCESS;
        } catch (JSONException e) {
            ThrowableLogger.logError("ClCo", e);
            return Status.FAIL;
        }
    }

    public enum Status {
        NOT_ALLOWED,
        SUCCESS,
        FAIL
    }

    public static final class RefreshTimer {
        public final ChainedConfig settings;
        public final PrefsStore preferences;

        public RefreshTimer(AvEngine engine) {
            this.settings = engine.getConfig();
            this.preferences = engine.getPrefs();
        }

        /**
         * The interval is in seconds. It falls back to 86400, one day, when "sdk.ccmri" is absent,
         * is not a String or does not parse.
         */
        private int getRefreshInterval() {
            Object value = this.settings.get("sdk.ccmri");
            if (value instanceof String) {
                String s = (String) value;
                try {
                    return Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    String.format("parse %s failed", "sdk.ccmri");
                    return 86400;
                }
            }
            return 86400;
        }

        /**
         * Returns true when nothing has been recorded yet (0 or less). Elapsed time is truncated
         * to whole seconds and compared strictly, so with an interval of 86400 a gap of exactly
         * 86400 s is not yet due but 86401 s is.
         */
        public final boolean isRefreshDue() {
            long lastTime = this.preferences.getLong("cc_lrt");
            if (lastTime <= 0) {
                return true;
            }
            int intervalSec = getRefreshInterval();
            long elapsedSec = (System.currentTimeMillis() - lastTime) / 1000;
            return elapsedSec > ((long) intervalSec);
        }

        public final void markRefreshed() {
            this.preferences.putLong("cc_lrt", System.currentTimeMillis());
        }
    }
}
