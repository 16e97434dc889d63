/*
 * Keeps one Rule and one Toggle in memory, each backed by its own encrypted FileCache ("c" and
 * "s"). Both are loaded from disk once, at construction. The store methods replace the in-memory
 * value at once and queue the JSON write as a StoreTask on a small executor, so a true result
 * means the write was queued, not finished. clearRemote drops the settings from memory and deletes
 * their file. Callers share one instance through getInstance.
 */
package com.sec.engine.cache.store;

import android.text.TextUtils;

import com.sec.engine.json.ThrowableLogger;
import com.sec.engine.config2.Rule;
import com.sec.engine.config2.Toggle;
import com.sec.engine.config2.TypedValue2;
import com.sec.engine.data.error.WrappedException;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.thread.NamedThreadFactory;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.thread.crash.CrashLogHook;
import com.sec.engine.util.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class ConfigStore {
    public static ConfigStore instance;
    public final AtomicReference<Rule> cachedConfig;
    public final AtomicReference<Toggle> cachedSettings;
    public final Executor executor;
    public final FileCache localCache;
    public final FileCache remoteCache;

    public ConfigStore(AppContext appContext) {
        CrashLogHook crashLogHook = new CrashLogHook(SdkGlobals.getDeviceId());
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory("thread_10", crashLogHook);
        // The arguments ask for exactly two threads, an unbounded deque and a discard policy, so a
        // rejected write is dropped silently instead of throwing.
        this.executor = ThreadUtils.newThreadPool(2, 2, 600000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), namedThreadFactory, new ThreadPoolExecutor.DiscardPolicy());
        this.cachedConfig = new AtomicReference<>();
        this.cachedSettings = new AtomicReference<>();
        this.localCache = new FileCache(appContext, "c");
        this.remoteCache = new FileCache(appContext, "s");
        // The references were just created and are still empty, so each file is read once here and
        // an unreadable file leaves its slot null.
        if (this.cachedConfig.get() == null) {
            Rule localRule = loadLocal();
            if (localRule != null) {
                this.cachedConfig.set(localRule);
            }
        }
        if (this.cachedSettings.get() == null) {
            Toggle remoteSettings = loadRemote();
            if (remoteSettings != null) {
                this.cachedSettings.set(remoteSettings);
            }
        }
    }

    /**
     * Once the instance exists, the context argument is ignored on every later call.
     */
    public static synchronized ConfigStore getInstance(AppContext appContext) {
        if (instance == null) {
            instance = new ConfigStore(appContext);
        }
        return instance;
    }

    /**
     * A malformed file is logged and yields null rather than failing construction.
     */
    private Rule loadLocal() {
        try {
            return Rule.parse(loadJson(this.localCache), 12);
        } catch (WrappedException e) {
            ThrowableLogger.logError("CCC", e);
            return null;
        }
    }

    private Toggle loadRemote() {
        try {
            return Toggle.parse(loadJson(this.remoteCache), 12);
        } catch (WrappedException e) {
            ThrowableLogger.logError("CCC", e);
            return null;
        }
    }

    public final Toggle getCachedSettings() {
        return this.cachedSettings.get();
    }

    public final void clearRemote() {
        this.cachedSettings.set(null);
        this.remoteCache.clearFile();
    }

    public final Rule getCachedConfig() {
        return this.cachedConfig.get();
    }

    /**
     * Returns null when the file is missing, empty or unreadable, because readText turns read
     * errors into null. It throws WrappedException only when the text is present but is not valid
     * JSON.
     */
    public static JSONObject loadJson(FileCache fileCache) throws WrappedException {
        String jsonStr = fileCache.readText();
        if (TextUtils.isEmpty(jsonStr)) {
            Logger.logDebug("CCC", " cs r i n");
        } else {
            fileCache.getFileName();
            try {
                return new JSONObject(jsonStr);
            } catch (Exception e) {
                throw new WrappedException(e);
            }
        }
        return null;
    }

    public final boolean storeConfig(Rule rule) {
        if (rule == null) {
            return false;
        }
        String ruleName = rule.getName();
        if (TextUtils.isEmpty(ruleName)) {
            return false;
        }
        // The rule name acts as its identity. If the cached rule is named "v2" and the incoming
        // one is also "v2", the method returns false and changes neither memory nor file.
        if (this.cachedConfig.get() != null) {
            String cachedName = this.cachedConfig.get().getName();
            if (!TextUtils.isEmpty(cachedName) && cachedName.equals(ruleName)) {
                return false;
            }
        }
        // Memory is updated before the write is queued, so getCachedConfig sees the new rule even
        // if submitEntry later rejects it.
        this.cachedConfig.set(rule);
        return submitEntry(rule, this.localCache);
    }

    public final boolean storeSettings(Toggle toggle) {
        if (toggle == null) {
            return false;
        }
        // Unlike storeConfig, settings are never compared with the cached ones, so every non-null
        // toggle replaces them and is rewritten.
        this.cachedSettings.set(toggle);
        return submitEntry(toggle, this.remoteCache);
    }

    private boolean submitEntry(TypedValue2 value, FileCache fileCache) {
        boolean ok = false;
        if (value == null) {
            Logger.logWarnMessage("CCC", "c i n");
        } else if (value.getType() != 11) {
            Logger.logWarnMessage("CCC", "t i n c");
        } else {
            String jsonStr = value.getJson();
            if (TextUtils.isEmpty(jsonStr)) {
                Logger.logWarnMessage("CCC", "con i e");
            } else {
                this.executor.execute(new StoreTask(this, fileCache, jsonStr));
                ok = true;
            }
        }
        if (!ok) {
            Logger.logWarnMessage("CCC", "wc f");
        }
        return ok;
    }
}
