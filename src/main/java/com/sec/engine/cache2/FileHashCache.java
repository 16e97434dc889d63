/*
 * Stores scanned file hashes in the cf_fh_cache table, one row per hash and version, with the
 * version appended to the hash in the cf_fh key column and path, size and modify time alongside.
 * loadAll splits each key back into base hash and version and groups the entries under the base
 * hash. saveAll does the reverse: it updates rows by the versioned key and bulk-inserts those no
 * update touched. removeByHashes deletes rows by exact key. saveAll and removeByHashes are
 * synchronized on the instance; loadAll is not.
 */
package com.sec.engine.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.app.info.FileHashEntry;
import com.sec.engine.scan3.ScanFileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FileHashCache extends BaseCache implements FileHashStore {
    public FileHashCache(Context context) {
        super(context, "cf_fh_cache");
    }

    @Override
    public final Map<String, List<FileHashEntry>> loadAll() {
        Map<String, List<FileHashEntry>> hashMap = new ArrayMap<>();
        if (this.database == null) {
            return hashMap;
        }
        Cursor cursor = null;
        try {
            cursor = this.database.query(
                    this.tableName,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor == null) {
                return hashMap;
            }
            while (cursor.moveToNext()) {
                if (cursor == null || cursor.isClosed()) {
                    continue;
                }
                // the stored key carries the version appended to the hash
                String cf_fh_version = BaseCache.getString(cursor, "cf_fh");
                // Rows whose key yields no base hash, or whose version reads as missing, are
                // skipped instead of failing the whole load.
                String baseName = ScanFileUtils.getBaseName(cf_fh_version);
                if (TextUtils.isEmpty(baseName)) {
                    continue;
                }
                int version = ScanFileUtils.parseVersion(cf_fh_version);
                if (ScanFileUtils.isVersionMissing(version)) {
                    continue;
                }
                // Entries with the same base hash accumulate in one list, e.g. rows for hash h
                // with versions 1 and 2 both end up in the list stored under h.
                List arrayList;
                if (hashMap.get(baseName) != null) {
                    arrayList = (List) hashMap.get(baseName);
                } else {
                    arrayList = new ArrayList();
                }
                if (arrayList != null) {
                    arrayList.add(new FileHashEntry(version,
                            BaseCache.getString(cursor, "path"),
                            BaseCache.getLong(cursor, "apk_size"),
                            BaseCache.getLong(cursor, "modify_time")));
                    hashMap.put(baseName, arrayList);
                }
            }
        } catch (Exception ignored) {
        } finally {
            BaseCache.closeCursor(cursor);
        }
        return hashMap;
    }

    @Override
    public final synchronized void saveAll(Map<String, List<FileHashEntry>> map) {
        if (this.database == null || map == null) {
            return;
        }
        if (!map.isEmpty()) {
            if (this.database != null && map != null) {
                if (!map.isEmpty()) {
                    List arrayList = new ArrayList();
                    for (Map.Entry<String, List<FileHashEntry>> entry : map.entrySet()) {
                        String str = (String) entry.getKey();
                        if (!TextUtils.isEmpty(str)) {
                            List<FileHashEntry> list = (List) entry.getValue();
                            if (!(list == null || list.isEmpty())) {
                                for (int i = 0; i < list.size(); i++) {
                                    FileHashEntry hashEntry = (FileHashEntry) list.get(i);
                                    if (hashEntry != null) {
                                        if (hashEntry.isValid()) {
                                            String format = String.format(Locale.getDefault(), "%s = ?",
                                                "cf_fh"
                                            );
                                            long apkSize = hashEntry.getSize();
                                            long modifyTime = hashEntry.getLastModified();
                                            int version = hashEntry.getVersion();
                                            String path = hashEntry.getPath();
                                            // The where argument is the same versioned key written
                                            // into cf_fh below, so an update rewrites exactly the
                                            // row for that hash and version.
                                            String[] strArr = new String[]{ScanFileUtils.appendVersion(str,
                                                hashEntry.getVersion())};
                                            ContentValues contentValues = null;
                                            if (!(TextUtils.isEmpty(str) || hashEntry == null)) {
                                                String generateKey = ScanFileUtils.appendVersion(str, version);
                                                contentValues = new ContentValues();
                                                contentValues.put("cf_fh", generateKey);
                                                contentValues.put("path", path);
                                                contentValues.put("apk_size", Long.valueOf(apkSize));
                                                contentValues.put("modify_time", Long.valueOf(modifyTime));
                                            }
                                            // rows that could not be updated are inserted afterwards
                                            if (this.database.update(this.tableName,
                                                contentValues, format, strArr
                                            ) <= 0) {
                                                arrayList.add(contentValues);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Inserts are collected and written in one bulkInsert after every update has
                    // run, so a map holding only existing rows causes no insert.
                    if (!arrayList.isEmpty()) {
                        arrayList.size();
                        this.database.bulkInsert(tableName,
                                (ContentValues[]) arrayList.toArray(new ContentValues[arrayList.size()])
                        );
                    }
                }
            }
        }
    }

    @Override
    public final synchronized void removeByHashes(List<String> values) {
        if (values.isEmpty()) {
            return;
        }
        int valueSize = values.size();
        final List valuePlaceHolders = new ArrayList(valueSize);

        int i = 0;
        while (i < valueSize) {
            valuePlaceHolders.add("?");
            i++;
        }
        String sb = "cf_fh" +
                " in (" +
                TextUtils.join(",", valuePlaceHolders) +
                ")";
        String[] strArr = values.toArray(new String[valueSize]);
        Arrays.toString(strArr);
        this.database.delete(tableName, sb, strArr);
    }

    /**
     * Holds one FileHashCache created from the context and returns that same instance on every get
     * call.
     */
    public static final class FileHashCacheHolder {
        public final FileHashCache cache;

        public FileHashCacheHolder(Context context) {
            cache = new FileHashCache(context);
        }

        public final FileHashCache get() {
            return cache;
        }
    }
}
