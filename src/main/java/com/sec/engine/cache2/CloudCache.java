/*
 * Stores cloud scan records (TimedRecord) in the "cloud_cache" table, one row per fast_hash.
 * loadAll reads every row into a map keyed by fast_hash. saveAll updates matching rows and
 * bulk-inserts the rest. deleteStale trims the table by modify_time to roughly limit rows. The
 * limit comes from the Builder, which raises it to at least 100, or later from setLimit, which
 * accepts any value.
 */
package com.sec.engine.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.app.info.TimedRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CloudCache extends BaseCache implements CacheStore<TimedRecord> {

    public volatile int limit;

    public CloudCache(Context context) {
        super(context, "cloud_cache");
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Keeps the newest rows. The cursor is sorted newest first, so the row at index limit is the
     * first one past the allowance, and every row with that modify_time or older is deleted. For
     * example, with limit 100 and 150 rows, the time T of the 101st newest row is read and all
     * rows at or before T are removed. That leaves 100 rows, or fewer when several rows share T.
     * At or under the limit, nothing is deleted.
     */
    @Override
    public void deleteStale() {
        final String[] columns = new String[]{"modify_time"};
        final String orderBy = "modify_time DESC";
        Cursor cursor = database.query(tableName, columns, null, null, orderBy);
        if (cursor == null) return;
        if (cursor.getCount() <= limit) {
            cursor.close();
            return;
        }
        if (!cursor.moveToPosition(limit)) {
            cursor.close();
            return;
        }
        final long mixTime = BaseCache.getLong(cursor, "modify_time");
        cursor.close();

        final String selection = String.format(Locale.getDefault(), "%s <= ?", "modify_time");
        final String[] selectionArgs = new String[]{String.valueOf(mixTime)};
        database.delete(tableName, selection, selectionArgs);
    }

    @Override
    public ArrayMap<String, TimedRecord> loadAll() {
        final ArrayMap<String, TimedRecord> array = new ArrayMap<>();
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, null, null, null, null);
            if (cursor == null) return array;
            TimedRecord cloudCache;
            while (cursor.moveToNext()) {
                cloudCache = new TimedRecord();

                cloudCache.setTimestamp(BaseCache.getLong(cursor, "modify_time"));
                String virusName = BaseCache.getString(cursor, "virus_name");
                int state = BaseCache.getInt(cursor, "state");
                String key = BaseCache.getString(cursor, "on_vs_ne");

                cloudCache.setToken(virusName);
                cloudCache.setState(state);
                cloudCache.setKey(key);

                String fastHash = BaseCache.getString(cursor, "fast_hash");
                // Rows with an empty fast_hash are skipped, and a later row with the same
                // fast_hash replaces the earlier one.
                if (!TextUtils.isEmpty(fastHash)) {
                    array.put(fastHash, cloudCache);
                }
            }
        } catch (Exception ignore) {
        } finally {
            // Any exception stops the read and returns what was read so far; the cursor is closed
            // either way.
            BaseCache.closeCursor(cursor);
        }
        return array;
    }

    /**
     * @param array must not be null
     */
    @Override
    public synchronized void saveAll(ArrayMap<String, TimedRecord> array) {
        if (array.isEmpty()) return;
        List<ContentValues> inserts = new ArrayList<>();
        // Upsert keyed by the map key, which is also the fast_hash value written. Rows that are
        // not updated are inserted in one bulkInsert. Empty keys and null values are skipped.
        final String selection = String.format(Locale.getDefault(), "%s = ?", "fast_hash");
        for (Map.Entry<String, TimedRecord> e : array.entrySet()) {
            String resolvedPath = e.getKey();
            if (TextUtils.isEmpty(resolvedPath)) continue;

            TimedRecord value = e.getValue();
            if (value == null) continue;

            String[] args = new String[]{resolvedPath};

            ContentValues values = new ContentValues();
            values.put("fast_hash", resolvedPath);
            values.put("modify_time", value.getTimestamp());
            values.put("virus_name", value.getToken());
            values.put("state", value.getState());
            values.put("on_vs_ne", value.getKey());

            int effectedRows = database.update(tableName, values, selection, args);
            if (effectedRows <= 0) {
                inserts.add(values);
            }
        }

        if (!inserts.isEmpty()) {
            inserts.size();
            database.bulkInsert(tableName, inserts.toArray(new ContentValues[inserts.size()]));
        }
    }

    public final static class Builder {
        public final CloudCache cache;

        public Builder(Context context) {
            this.cache = new CloudCache(context);
        }

        public final Builder setLimit(int limit) {
            cache.setLimit(limit);
            return this;
        }

        public final CloudCache build() {

            // A limit below 100, including zero or a negative value, is raised to 100.
            if (cache.limit < 100) {
                cache.setLimit(100);
            }

            return cache;
        }
    }
}
