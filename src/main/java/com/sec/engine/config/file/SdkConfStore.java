/*
 * Keeps SDK configuration values loaded from sdk.conf, or from its ".backup" copy when the main
 * file is absent or the "use_sdk_backup_file" preference is set, guarded by a read-write lock. get
 * checks a cache of remote overrides first, which applyConfig fills from the chain's "sdk.gsf"
 * object. applyUpdate merges new values and notifies listeners, then copies the old file to the
 * backup and writes the whole map encrypted into sdk.conf, restoring from the backup if that
 * fails. Loading is lazy: checkReady and applyUpdate read the file once, tracked by loaded.
 */
package com.sec.engine.config.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.core.PrefsStore;
import com.sec.engine.config.RemoteConfig;
import com.sec.engine.core.data.ConfEncryptor;
import com.sec.engine.util.Charsets;
import com.sec.engine.util.ConfParser;
import com.sec.engine.util.FileUtils;
import com.sec.engine.util.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfStore extends RemoteConfig {

    /**
     * Parsed file values plus merged updates, accessed only under lock.
     */
    public final ArrayMap<String, Object> values;
    /**
     * Remote overrides from "sdk.gsf", consulted before values and replaced as a whole by
     * applyConfig.
     */
    public final ConcurrentHashMap<String, Object> cache;
    public final ReadWriteLock lock;
    public final String path;
    public final String backupPath;
    public final PrefsStore prefs;
    /**
     * Set after the first successful parse and not cleared in this class.
     */
    public final AtomicBoolean loaded;

    public SdkConfStore(final String confDir, final Context context) {
        this.path = ConfigFiles.confFilePath(confDir);
        this.values = new ArrayMap<String, Object>();
        this.cache = new ConcurrentHashMap<String, Object>();
        this.lock = new ReentrantReadWriteLock();
        this.backupPath = this.path + ".backup";
        this.prefs = new PrefsStore(context);
        this.loaded = new AtomicBoolean(false);
    }

    /**
     * With file true the main path is parsed directly; with false the backup may be used instead.
     * Returns true only when parsing yields a map.
     */
    private boolean loadFile(boolean file) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String choosePath = path;

        File confFile = new File(path);

        // If the backup is needed but absent, the load fails here without touching values, even
        // when sdk.conf itself exists.
        if (!file && (!confFile.exists() || prefs.getBoolean("use_sdk_backup_file", false))) {
            File backupFile = new File(backupPath);
            if (!backupFile.exists()) {
                Logger.logDebug("JCSA", "both conf and conf backup missing");
                return false;
            }

            if (!FileUtils.copyFile(backupFile, new File(path))) {
                choosePath = backupPath;
                confFile = new File(path);
                // Copying the backup to sdk.conf failed: read the backup directly and
                // delete sdk.conf; if deleting fails, remember to use the backup file.
                if (confFile.exists()) {
                    if (!confFile.delete()) {
                        prefs.putBoolean("use_sdk_backup_file", true);
                    }
                }
            } else {
                // backup file has been copied to sdk.conf successfully, clear the flag and
                // delete backup file to confirm next file loading uses sdk.conf.
                prefs.putBoolean("use_sdk_backup_file", false);
                backupFile.delete();
            }

        }

        Lock write = this.lock.writeLock();
        write.lock();
        try {
            // Clearing before parsing means a failed parse leaves the map empty while loaded keeps
            // its previous state.
            this.values.clear();

            Map<String, Object> conf = ConfParser.loadConfFile(choosePath);
            if (conf != null) {
                this.values.putAll(conf);
                this.values.toString();
                loaded.compareAndSet(false, true);
                // Still under the write lock; chain.get may come back into get here, which can
                // take the read lock because a write-lock holder may also acquire it.
                loadRemoteConfig();

                notifyListeners();
                return true;
            }
            Logger.logDebug("JCSA", "loaded conf map is null");
        } finally {
            write.unlock();
        }

        return false;
    }

    /**
     * Snapshots values into a JSON object under the read lock, and putOpt skips null values; an
     * empty array signals a JSONException, which makes applyUpdate fail.
     */
    private byte[] serialize() {
        Lock read = this.lock.readLock();
        read.lock();
        try {
            final JSONObject conf = new JSONObject();
            Iterator<Map.Entry<String, Object>> iter = this.values.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> e = iter.next();
                conf.putOpt(e.getKey(), e.getValue());
            }
            conf.toString(4);
            return conf.toString().getBytes(Charsets.UTF8);
        } catch (JSONException e) {
            return new byte[0];
        } finally {
            read.unlock();
        }
    }

    @Override
    public final Object get(String key) {
        // Overrides in the cache take precedence; values is read under the read lock and gives
        // null for unknown keys.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }

        Lock read = this.lock.readLock();
        read.lock();
        try {
            return this.values.get(key);
        } finally {
            read.unlock();
        }
    }

    @Override
    public final boolean applyUpdate(int tier, Map<String, Object> conf) {
        // Continues only when this store's tier number equals the argument: in the tier-1
        // FileChainedConfig, applyUpdate(1, m) continues while applyUpdate(2, m) returns false,
        // and an unlinked store always refuses.
        if (checkTier(tier)) {
            return false;
        }

        // Loads the file first, so the update merges into the existing values rather than into an
        // empty map.
        if (!loaded.get()) {
            loadFile(false);
        }

        if (conf == null || conf.isEmpty()) {
            // No changes.
            return true;
        }

        // All puts are serialized, with no readers allowed at the time, so
        // new values are published as it was an volatile write operation.
        Lock write = this.lock.writeLock();
        write.lock();
        try {
            Iterator<Map.Entry<String, Object>> iter = conf.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> e = iter.next();
                String key = e.getKey();
                // Entries with null or empty keys are dropped; null values stay in memory but are
                // left out when serialized.
                if (!TextUtils.isEmpty(key)) {
                    this.values.put(key, e.getValue());
                }
            }
        } finally {
            write.unlock();
        }

        // Runs after the write lock is released, so listeners see the merged values.
        loadRemoteConfig();
        notifyListeners();

        // New configuration in memory, try store it back.
        byte[] content = serialize();
        if (content.length == 0) {
            Logger.logWarn("build conf content failed, updateSdkConf failed!");
            return false;
        }
        File confFile = new File(this.path);

        boolean storeResult = false;
        File confBackUp = new File(this.backupPath);
        // The current sdk.conf is copied to the backup before it is overwritten; if that copy
        // fails, the file is left alone and false is returned even though memory already holds the
        // update.
        if (!FileUtils.copyFile(confFile, confBackUp)) {
            Logger.logWarn("can't create backup file, updateSdkConf fail");
        } else {
            // Only a successful encrypted write makes the result true.
            final boolean enced = ConfEncryptor.encryptToFile(content, confFile);

            if (enced) {
                storeResult = true;
                // success update sdk confFile, clear the flag to use normal confFile
                prefs.putBoolean("use_sdk_backup_file", false);
            } else {
                Logger.logDebug("JCSA", "fail to encrypt file, use backUpFile");
                // error update sdk confFile, use the backup file instead
                if (!FileUtils.copyFile(confBackUp, confFile)) {
                    // failed to restore confFile, delete it
                    if (!confFile.delete()) {
                        prefs.putBoolean("use_sdk_backup_file", true);
                    }
                } else {
                    // clear the flag to use sdk.conf
                    prefs.putBoolean("use_sdk_backup_file", false);
                    // delete the backup file, next time use normal confFile
                    if (!confBackUp.delete()) {
                        Logger.logDebug("JCSA", "fail to delete back up file");
                    }
                }
            }
        }

        return storeResult;
    }

    @Override
    public final void applyConfig(final Map<String, Object> conf) {
        // Null is ignored; any other map, including an empty one, replaces the whole cache when it
        // differs.
        if (conf == null) {
            return;
        }

        if (!cache.equals(conf)) {
            cache.clear();
            cache.putAll(conf);
        }
    }

    public static boolean checkReady(SdkConfStore store) {
        // Once loaded, returns true without touching the disk; otherwise it attempts a load with
        // backup handling.
        if (store.loaded.get()) {
            return true;
        }

        return store.loadFile(false);
    }

    public static boolean checkEnabled(SdkConfStore store, int opt) {
        // Only reload when bit 4 of the option is set.
        if ((opt & 4) == 0) {
            return true;
        }
        // For example, option 5 (binary 101) reaches here and rereads sdk.conf directly, skipping
        // the backup logic, while option 3 returns true above without any I/O.
        return store.loadFile(true);
    }

    @Override
    public final boolean isReady() {
        // Both queries go through ConfigReporter, which may queue a report.
        return ConfigReporter.readyWithReport(this);
    }

    @Override
    public final boolean isEnabled(int option) {
        return ConfigReporter.enabledWithReport(this, option);
    }
}
