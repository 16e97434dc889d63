/*
 * Keeps, for each store name, a map from keys to the day each key was last marked, saved as one
 * JSON string through a preferences store, so callers can ask whether a key was already handled
 * within the last day. Instances are cached by name in a shared map. Loading drops outdated
 * entries, except in the FUNC_FB_INFO store. Each change sets a dirty flag and asks FeedbackSender
 * to schedule a delayed save, and save writes the JSON only when that flag was set. Access to the
 * JSON is guarded by a read/write lock.
 */
package com.sec.engine.report;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.core.PrefsStore;
import com.sec.engine.core.SdkContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public final class DailyRecordStore {
    /**
     * getStore fills this map under the class lock, so repeated lookups of one name return the
     * same instance.
     */
    public static final Map<String, DailyRecordStore> stores = new ArrayMap<>();
    public final String storeName;
    public final SimpleDateFormat dateFormat;
    public JSONObject json;
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;
    /**
     * Set by each change and cleared by save, so repeated saves write nothing until the JSON
     * changes again.
     */
    public final AtomicBoolean dirty;
    /**
     * Stays null when no SdkContext exists; the store then works in memory only, and save and
     * clear do nothing.
     */
    public PrefsStore fileStore;

    public final List<String> getKeys() {
        List<String> result = new ArrayList<>();
        readLock.lock();
        try {
            if (json == null) {
                return null;
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.add(key);
            }
        } finally {
            readLock.unlock();
        }
        return result;
    }

    public final void save() {
        if (fileStore == null) {
            return;
        }
        // getAndSet tests and clears the flag in one step, so two concurrent saves write only
        // once.
        if (dirty.getAndSet(false)) {
            fileStore.putString(storeName, json.toString());
        }
    }

    public static synchronized DailyRecordStore getStore(final String name) {
        DailyRecordStore store = stores.get(name);
        if (store == null) {
            store = new DailyRecordStore(name);
            stores.put(name, store);
        }
        return store;
    }

    /**
     * Synchronized per instance so the test and the mark happen as one step: the first caller on a
     * day gets false and marks the key, and later callers get true until the entry expires.
     */
    public final synchronized boolean checkAndMark(final String key) {
        if (isRecent(key)) {
            return true;
        }
        recordToday(key);
        return false;
    }

    public final void clear() {
        if (fileStore == null) {
            return;
        }
        json = new JSONObject();
        fileStore.remove(storeName);
    }

    public DailyRecordStore(final String name) {
        dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        storeName = name;
        SdkContext context = SdkContext.getInstance();
        if (context != null) {
            fileStore = new PrefsStore(context);
        }
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
        dirty = new AtomicBoolean(false);
        try {
            writeLock.lock();
            if (fileStore == null) {
                json = new JSONObject();
                return;
            }
            String content = fileStore.getString(storeName, "");
            // Missing or empty saved content starts an empty map, and content that cannot be
            // parsed is replaced by an empty one in the catch below.
            if (TextUtils.isEmpty(content)) {
                json = new JSONObject();
                return;
            }
            json = new JSONObject(content);
        } catch (JSONException ignored) {
            json = new JSONObject();
        } finally {
            writeLock.unlock();
        }
        // The FUNC_FB_INFO store keeps all of its entries on load, however old they are.
        if (!storeName.equals("FUNC_FB_INFO")) {
            pruneExpired();
        }
    }

    private void pruneExpired() {
        boolean removed = false;
        try {
            writeLock.lock();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!isRecent(key)) {
                    // Removing through the iterator keeps the traversal valid while deleting from
                    // the JSON object.
                    keys.remove();
                    removed = true;
                }
            }
        } finally {
            writeLock.unlock();
        }
        if (removed) {
            dirty.set(true);
            // Pruning counts as a change, so the shortened map is written by the scheduled save.
            FeedbackSender.requestSend(this);
        }
    }


    private boolean isRecent(final String key) {
        String value = json.optString(key);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        long now = System.currentTimeMillis();
        long time = 0;
        try {
            // The stored day has no time part, so it parses to local midnight of that day; if
            // parsing fails, time stays 0 and the key counts as stale.
            time = dateFormat.parse(value).getTime();
        } catch (ParseException ignored) {
        }
        long delta = now - time;
        // Recent means at most 86400000 ms (24 hours) since that midnight, so a key marked at any
        // time of day stays recent until the next midnight and expires after it.
        return delta <= 86400000;
    }

    public final void recordToday(final String key) {
        final long now = System.currentTimeMillis();
        // Only the calendar day is kept, so marking the same key twice on one day stores the same
        // value.
        String today = dateFormat.format(new Date(now));
        try {
            writeLock.lock();
            json.put(key, today);
            dirty.set(true);
        } catch (JSONException ignored) {
        } finally {
            writeLock.unlock();
        }
        FeedbackSender.requestSend(this);
    }
}
