/*
 * Holds a thread-safe key-value cache over a CacheSource. On a miss, get reads the key's JSON text
 * from the source, extracts the value with ConfParser and caches the result, including null. A
 * read-write lock guards the map, and the loaded flag tracks whether a load has completed. isReady
 * and isEnabled hand off to CacheActions, which calls back into markLoaded or reloadInternal and
 * then queues a report.
 */
package com.sec.engine.cache;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.config.RemoteConfig;
import com.sec.engine.util.ConfParser;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheStore extends RemoteConfig {

    public final ArrayMap<String, Object> values;

    public final ReadWriteLock lock;
    public final AtomicBoolean loaded;

    public final CacheSource source;
    public final String key;

    public CacheStore(String key, CacheSource source) {
        this.key = key;
        this.source = source;
        this.values = new ArrayMap<>();
        this.lock = new ReentrantReadWriteLock();
        this.loaded = new AtomicBoolean(false);
    }

    /**
     * Leaves loaded set to true and returns true in every case.
     */
    public static boolean markLoaded(CacheStore store) {
        if (store.loaded.get()) {
            return true;
        }
        store.loaded.compareAndSet(false, true);
        return true;
    }

    /**
     * Reloads only when bit 0 of flag is set: flag 2 returns true and changes nothing, while flag
     * 3 reloads. The source and the map are emptied and loaded is reset before the source status
     * is checked. On status 0 the remote config is reloaded, loaded is set again and listeners are
     * notified. Any other status switches the chain to its fallback and returns false.
     */
    public static boolean reloadInternal(CacheStore store, int flag) {
        if ((flag & 1) == 0) {
            return true;
        }
        store.source.clear();
        Lock lock = store.lock.writeLock();
        lock.lock();
        try {
            store.values.clear();
        } finally {
            lock.unlock();
        }
        store.loaded.compareAndSet(true, false);
        boolean success = store.source.getStatus(store.key) == 0;
        if (success) {
            store.loadRemoteConfig();
            store.loaded.compareAndSet(false, true);
            store.notifyListeners();
        } else {
            store.chain.useFallback();
        }
        return success;
    }

    @Override
    public final boolean isReady() {
        return CacheActions.reportLoad(this);
    }

    @Override
    public final boolean isEnabled(int flag) {
        return CacheActions.refresh(this, flag);
    }

    /**
     * A true checkTier(flag) rejects the update with false; otherwise the update becomes a forced
     * reload through isEnabled(1).
     */
    @Override
    public final boolean applyUpdate(int flag, Map<String, Object> config) {
        if (checkTier(flag)) {
            return false;
        }
        return isEnabled(1);
    }

    /**
     * The containsKey check and the read take separate read-lock sections. On a miss, the source
     * is read and parsed without holding a lock, and the result is stored under the write lock. A
     * null result is stored too, so later calls for that key return null without rereading until
     * reloadInternal clears the map.
     */
    @Override
    public final Object get(String key) {
        Lock readLock = lock.readLock();
        readLock.lock();
        boolean cached;
        try {
            cached = values.containsKey(key);
        } finally {
            readLock.unlock();
        }
        if (cached) {
            readLock.lock();
            try {
                return values.get(key);
            } finally {
                readLock.unlock();
            }
        }
        Object resultValue = parseJson(source.readValue(key), key);
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            values.put(key, resultValue);
            values.toString();
        } finally {
            writeLock.unlock();
        }
        return resultValue;
    }

    /**
     * Returns null for null or empty text and for malformed JSON; otherwise returns the value
     * ConfParser extracts for key from the parsed object.
     */
    public static Object parseJson(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            return ConfParser.optValue(obj, key);
        } catch (JSONException e) {
            // no-op
        }
        return null;
    }

    /**
     * Copies every entry under the write lock, overwriting existing keys and skipping null or
     * empty keys.
     */
    @Override
    public final void applyConfig(Map<String, Object> config) {
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            Set<Map.Entry<String, Object>> entrySet = config.entrySet();
            for (Map.Entry<String, Object> v : entrySet) {
                String key = v.getKey();
                if (!TextUtils.isEmpty(key)) {
                    values.put(key, v.getValue());
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

}
