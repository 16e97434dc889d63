/*
 * Caches per-hash scan results in the local_cache table, scoped by an engine version, library
 * version and scan hash held in memory. Each of the three values has its own read-write lock. The
 * values are set through the setters, or through LibraryCacheBuilder for the two versions. loadAll
 * returns only rows matching all three values and deleteStale removes rows differing in any one of
 * them. saveAll writes each record's own column values, updating by fast hash plus scan hash and
 * bulk-inserting rows no update touched.
 */
package com.sec.engine.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.app.info.ConfigRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class LibraryCache extends BaseCache implements CacheStore<ConfigRecord> {
    /**
     * One lock per value, so reading one value never waits on a writer of another.
     */
    public final ReadWriteLock engineVerLock = new ReentrantReadWriteLock();
    public final ReadWriteLock scanHashLock = new ReentrantReadWriteLock();
    public final ReadWriteLock siglibVerLock = new ReentrantReadWriteLock();
    /**
     * The setters write these under the matching write lock, but LibraryCacheBuilder assigns
     * engineVer and siglibVer directly before handing out the instance.
     */
    public String engineVer;
    public String scanHash;
    public String siglibVer;

    public final void setEngineVer(String engineVer) {
        Lock writeLock = this.engineVerLock.writeLock();
        writeLock.lock();
        try {
            this.engineVer = engineVer;
        } finally {
            writeLock.unlock();
        }
    }

    public final void setSiglibVer(String siglibVer) {
        Lock writeLock = this.siglibVerLock.writeLock();
        writeLock.lock();
        try {
            this.siglibVer = siglibVer;
        } finally {
            writeLock.unlock();
        }
    }

    public final void setScanHash(String scanHash) {
        Lock writeLock = this.scanHashLock.writeLock();
        writeLock.lock();
        try {
            this.scanHash = scanHash;
        } finally {
            writeLock.unlock();
        }
    }

    public final String getScanHash() {
        Lock readLock = this.scanHashLock.readLock();
        readLock.lock();
        try {
            return this.scanHash;
        } finally {
            readLock.unlock();
        }
    }

    public LibraryCache(Context context) {
        super(context, "local_cache");
    }

    /**
     * Returns the cache only when both engine and library versions are non-empty; the scan hash is
     * not set here and stays null until setScanHash is called.
     */
    public static final class LibraryCacheBuilder {
        public final LibraryCache library;

        public LibraryCacheBuilder(Context context) {
            this.library = new LibraryCache(context, (byte) 0);
        }

        public final LibraryCacheBuilder setEngineVer(String engineVer) {
            this.library.engineVer = engineVer;
            return this;
        }

        public final LibraryCacheBuilder setSiglibVer(String siglibVer) {
            this.library.siglibVer = siglibVer;
            return this;
        }

        /**
         * The engine version is checked first, so when both are empty the exception names
         * engineVer.
         */
        public final LibraryCache build() {
            if (TextUtils.isEmpty(this.library.engineVer)) {
                throw new IllegalArgumentException("engineVer is unset or null");
            } else if (TextUtils.isEmpty(this.library.siglibVer)) {
                throw new IllegalArgumentException("siglibVer is unset or null");
            } else {
                return this.library;
            }
        }
    }

    /**
     * The byte argument is ignored; this only delegates to the one-argument constructor.
     */
    public LibraryCache(Context context, byte b) {
        this(context);
    }

    /**
     * Index 0 holds the engine version and index 1 the library version, each read under its own
     * lock, so the pair is not read atomically and a writer may change one value between the two
     * reads.
     */
    public final String[] getVersions() {
        String[] strArr = new String[2];
        Lock engineReadLock = this.engineVerLock.readLock();
        engineReadLock.lock();
        try {
            strArr[0] = this.engineVer;
        } finally {
            engineReadLock.unlock();
        }
        Lock siglibReadLock = this.siglibVerLock.readLock();
        siglibReadLock.lock();
        try {
            strArr[1] = this.siglibVer;
        } finally {
            siglibReadLock.unlock();
        }
        return strArr;
    }

    @Override
    public final ArrayMap<String, ConfigRecord> loadAll() {
        ArrayMap<String, ConfigRecord> arrayMap = new ArrayMap<>();
        Cursor cursor = null;
        try {
            String[] versions = getVersions();
            cursor = this.database.query(this.tableName, null, String.format(Locale.getDefault(), "%s = ? AND %s = ? AND %s = ?",
                    "engine_ver",
                    "lib_ver", "scan_hash"
            ), new String[]{versions[0],
                    versions[1],
                    getScanHash()
            }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConfigRecord configRecord = new ConfigRecord();
                    // This column mapping mirrors saveAll: lib_ver goes to hash, engine_ver to
                    // version, scan_hash to sourceDir and virus_name to token, so changing one
                    // side requires changing the other.
                    configRecord.setHash(BaseCache.getString(cursor, "lib_ver"));
                    configRecord.setVersion(BaseCache.getString(cursor, "engine_ver"));
                    configRecord.setSourceDir(BaseCache.getString(cursor, "scan_hash"));
                    configRecord.setToken(BaseCache.getString(cursor, "virus_name"));
                    configRecord.setState(BaseCache.getInt(cursor, "state"));
                    boolean z = true;
                    // Only a stored 1 reads as enabled; 0 or any other value gives false.
                    if (BaseCache.getInt(cursor, "match_gray_flag") != 1) {
                        z = false;
                    }
                    configRecord.setEnabled(z);
                    arrayMap.put(BaseCache.getString(cursor, "fast_hash"), configRecord);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing column making getColumnIndexOrThrow throw, ends the
            // loop; the rows read before it are still returned.
            e.getMessage();
        } finally {
            BaseCache.closeCursor(cursor);
        }
        return arrayMap;
    }

    @Override
    public final void deleteStale() {
        String[] versions = getVersions();
        this.database.delete(this.tableName, String.format(Locale.getDefault(), "( %s <> ? OR %s <> ? OR %s <> ?)",
                "engine_ver",
                "lib_ver", "scan_hash"
        ), new String[]{versions[0],
                versions[1],
                getScanHash()
        });
    }

    @Override
    public final void saveAll(ArrayMap<String, ConfigRecord> arrayMap) {
        if (arrayMap.isEmpty()) {
            return;
        }
        List arrayList = new ArrayList();
        // Rows are matched on fast_hash plus scan_hash, so the same fast hash under a different
        // scan hash becomes a separately inserted row.
        String format = String.format(Locale.getDefault(),
                "%s = ? AND %s = ?",
                "fast_hash",
                "scan_hash"
        );
        for (Map.Entry<String, ConfigRecord> entry : arrayMap.entrySet()) {
            String str = (String) entry.getKey();
            if (!TextUtils.isEmpty(str)) {
                ConfigRecord configRecord = (ConfigRecord) entry.getValue();
                if (!(configRecord == null || TextUtils.isEmpty(configRecord.getSourceDir()))) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("fast_hash", str);
                    contentValues.put("lib_ver", configRecord.getHash());
                    contentValues.put("engine_ver", configRecord.getVersion());
                    contentValues.put("scan_hash", configRecord.getSourceDir());
                    contentValues.put("virus_name", configRecord.getToken());
                    contentValues.put("match_gray_flag", Integer.valueOf(configRecord.isEnabled() ? 1 : 0));
                    contentValues.put("state", Integer.valueOf(configRecord.getState()));
                    if (this.database.update(this.tableName, contentValues, format, new String[]{str,
                            configRecord.getSourceDir()
                    }) <= 0) {
                        arrayList.add(contentValues);
                    }
                }
            }
        }
        // Rows that no update changed are written together in one bulkInsert after the loop.
        if (!arrayList.isEmpty()) {
            arrayList.size();
            this.database.bulkInsert(this.tableName, (ContentValues[]) arrayList.toArray(new ContentValues[0]));
        }
    }
}
