/*
 * Stores ApkInfo records in the "baseInfo_cache" table, one row per resolved path kept in the
 * fast_hash column, using the database and tableName inherited from BaseCache. loadAll turns every
 * row into an ApkInfo keyed by that path. saveAll writes a batch back by updating rows that
 * already exist and bulk-inserting the rest, and removeKeys deletes rows by path. Load and save
 * pair each column with the same accessor, so a saved record reads back with the same field
 * values. The nested Builder creates an instance and raises its record limit to at least 100.
 */
package com.sec.engine.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.app.info.ApkInfo;
import com.sec.engine.scan.util.FileTypeUtils;
import com.sec.engine.core.SdkSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppInfoCache extends BaseCache implements CacheStore<ApkInfo> {

    public volatile int limit;

    public AppInfoCache(Context context) {
        super(context, "baseInfo_cache");

    }

    @Override
    public ArrayMap<String, ApkInfo> loadAll() {

        // This map is returned even when the query fails or finds no rows, so callers get an empty
        // map rather than null.
        final ArrayMap<String, ApkInfo> array = new ArrayMap<>();
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, null, null, null, null);
            if (cursor == null) return array;
            while (cursor.moveToNext()) {
                String resolvedPath = BaseCache.getString(cursor, "fast_hash");

                // The fast_hash column supplies the resolved path that becomes this record's map
                // key.
                ApkInfo info = new ApkInfo(resolvedPath);
                info.setApkPath(BaseCache.getString(cursor, "path"));
                info.setDataDir(BaseCache.getString(cursor, "pkg"));
                info.setVersionName(BaseCache.getString(cursor, "app_name"));
                info.setProcessName(BaseCache.getString(cursor, "version_name"));
                info.setUpdateTime(BaseCache.getLong(cursor, "version_code"));
                info.setInstallTime(BaseCache.getLong(cursor, "first_install_time"));
                info.setNativeLibDir(BaseCache.getString(cursor, "last_update_time"));
                info.setPublicKey(BaseCache.getString(cursor, "app_source"));
                info.setApkSize(BaseCache.getLong(cursor, "apk_size"));
                info.setPackageName(BaseCache.getString(cursor, "apk_md5"));
                info.setClassName(BaseCache.getString(cursor, "mf_md5"));
                info.setResourcePath(BaseCache.getString(cursor, "signblock_hash"));
                info.setInstaller(BaseCache.getString(cursor, "new_keyhash"));
                info.setDexPath(BaseCache.getString(cursor, "keyset_hash"));
                info.setSharedUserId(BaseCache.getString(cursor, "cert_hash"));

                // app_type is the bit set that saveAll writes: bit 0 marks a system app and bit 1
                // an installed one, so 3 means both and 2 means installed but not system.
                // FileTypeUtils.toStatus turns the pair into a status.
                int type = BaseCache.getInt(cursor, "app_type");
                boolean isSystem = ((type & 0x1) != 0);
                boolean isInstalled = ((type & 0x2) != 0);
                info.setSystemApp(isSystem);
                int status = FileTypeUtils.toStatus(isSystem, isInstalled);
                info.setStatus(status);

                info.setTargetSdkVersion(BaseCache.getInt(cursor, "extra_flag"));
                // saveAll stores SdkSettings.getSdkVersion() in the language column, so this
                // compares the current value with the one present when the row was written.
                String systemLanguage = SdkSettings.getSdkVersion();
                String packageLanguage = BaseCache.getString(cursor, "language");
                if (systemLanguage != null && systemLanguage.equals(packageLanguage)) {
                    info.setVersionName(BaseCache.getString(cursor, "app_name"));
                }
                info.setLastModified(BaseCache.getLong(cursor, "modify_time"));
                array.put(info.getResolvedPath(), info);
            }

        } catch (Exception ignore) {
        } finally {
            // Any exception stops the read, rows already read stay in the returned map, and the
            // cursor is closed either way.
            BaseCache.closeCursor(cursor);
        }
        return array;
    }

    /**
     * @param array must not be null
     */
    @Override
    public synchronized void saveAll(ArrayMap<String, ApkInfo> array) {
        // An empty batch returns before any database work.
        if (array.isEmpty()) return;
        List<ContentValues> inserts = new ArrayList<>();
        // Rows are matched on fast_hash equal to the map key, while the fast_hash value written
        // comes from the record's own resolved path.
        final String selection = String.format(Locale.getDefault(), "%s = ?", "fast_hash");
        for (Map.Entry<String, ApkInfo> e : array.entrySet()) {
            String resolvedPath = e.getKey();
            if (TextUtils.isEmpty(resolvedPath)) continue;

            ApkInfo value = e.getValue();
            if (value == null) continue;

            String[] args = new String[]{resolvedPath};

            ContentValues values = new ContentValues();
            values.put("fast_hash", value.getResolvedPath());
            values.put("path", value.getApkPath());
            values.put("pkg", value.getDataDir());
            values.put("app_name", value.getVersionName());
            values.put("version_name", value.getProcessName());
            values.put("version_code", value.getUpdateTime());
            values.put("first_install_time", value.getInstallTime());
            values.put("last_update_time", value.getNativeLibDir());
            values.put("app_source", value.getPublicKey());
            values.put("apk_size", value.getApkSize());
            values.put("apk_md5", value.getPackageName());
            values.put("mf_md5", value.getClassName());
            values.put("signblock_hash", value.getResourcePath());
            values.put("new_keyhash", value.getInstaller());
            values.put("keyset_hash", value.getDexPath());
            values.put("cert_hash", value.getSharedUserId());

            // Uses the same bits that loadAll decodes: 1 for a system app, plus 2 when installed.
            int type = value.isSystemApp() ? 1 : 0;
            if (value.isInstalled()) type |= 2;
            values.put("app_type", type);
            values.put("extra_flag", value.getTargetSdkVersion());
            values.put("language", SdkSettings.getSdkVersion());
            values.put("modify_time", value.getLastModified());

            // Update-then-insert: an existing row is overwritten in place, and values that matched
            // no row are queued and inserted together in one bulkInsert after the loop.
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

    /**
     * Deletes all rows whose fast_hash is one of keys in a single statement. For three keys the
     * clause is "fast_hash in (?,?,?)" with the keys bound as arguments. An empty list returns
     * without a query.
     */
    public final void removeKeys(List<String> keys) {
        if (keys.isEmpty()) return;
        final int size = keys.size();
        final List<String> bracket = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            bracket.add("?");
        }
        /*delete units*/
        final String where = "fast_hash in (" + TextUtils.join(",", bracket) + ")";
        final String[] args = keys.toArray(new String[size]);

        Arrays.toString(args);
        database.delete(tableName, where, args);
    }

    @Override
    public void deleteStale() {

    }

    public final static class Builder {
        public final AppInfoCache cache;


        public Builder(Context context) {
            this.cache = new AppInfoCache(context);
        }


        public final Builder setLimit(int limit) {
            cache.limit = limit;
            return this;
        }

        public final AppInfoCache build() {
            // A limit below 100, including zero or a negative value, is raised to 100. For
            // example, setLimit(20) followed by build() gives 100.
            if (cache.limit < 100) {
                cache.limit = 100;
            }
            return cache;
        }
    }
}
