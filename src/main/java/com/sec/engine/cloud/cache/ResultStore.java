/*
 * Persists cloud risk results in the orion_result table through BaseCache, reads every row back
 * into a map keyed by fast_hash, and deletes rows in batches by that hash. The stored result
 * column goes through Hasher.decode and is then parsed as JSON by RiskResult.fromJson. The time
 * and path are taken from their own columns and set on the parsed result.
 */
package com.sec.engine.cloud.cache;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.cloud.result.RiskResult;
import com.sec.engine.cache2.BaseCache;
import com.sec.engine.util.Hasher;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite-backed persistent store of {@link RiskResult} entries.
 * The stored result JSON is decoded via {@link Hasher}.
 */
public final class ResultStore extends BaseCache {

    public ResultStore(Context context) {
        super(context, "orion_result");
    }

    /**
     * Load every row into memory for warm-start and eviction.
     */
    public final ArrayMap<String, RiskResult> loadAll() {
        ArrayMap<String, RiskResult> rows = new ArrayMap<>();
        Cursor cursor = null;
        try {
            // Queries every column of every row with no filter or ordering; a null cursor returns
            // the empty map.
            cursor = database.query(tableName, null, null, null, null);
            if (cursor == null) {
                return rows;
            }
            while (cursor.moveToNext()) {
                String hash = getString(cursor, "fast_hash");
                // Rows without a hash are skipped, because the hash is the map key.
                if (TextUtils.isEmpty(hash)) {
                    continue;
                }
                RiskResult result = parseResult(getString(cursor, "result"));
                // A row whose result column fails to decode or parse is dropped, and the load
                // continues with the next row.
                if (result == null) {
                    continue;
                }
                result.setTime(getLong(cursor, "time"));
                result.setPath(getString(cursor, "path"));
                // A later row with the same hash replaces an earlier one in the map.
                rows.put(hash, result);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return rows;
    }

    /**
     * Batch delete rows by hash.
     */
    public final void deleteByHashes(List<String> hashes) {
        // Returning early on an empty list means an empty "in ()" clause is never built.
        if (hashes.isEmpty()) {
            return;
        }
        String[] args = new String[hashes.size()];
        String[] placeholders = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            placeholders[i] = "?";
        }
        // For three hashes this builds fast_hash in (?,?,?), and the hash values are bound
        // separately as arguments.
        String where = "fast_hash in (" + TextUtils.join(",", placeholders) + ")";
        String[] whereArgs = hashes.toArray(args);
        Arrays.toString(whereArgs);
        database.delete(tableName, where, whereArgs);
    }

    /**
     * Returns null when the decoded text is empty or is not valid JSON.
     */
    public static RiskResult parseResult(String encrypted) {
        String json = Hasher.decode(encrypted);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return RiskResult.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }
    }
}
