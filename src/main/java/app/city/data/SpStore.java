/*
 * Keeps one SpStore per SharedPreferences file name in a static map, created lazily through
 * getInstance. It wraps string and boolean reads and writes with a choice of synchronous commit or
 * asynchronous apply. Each instance opens its file through App.instance.getSharedHelper(), so the
 * App instance must exist before the first lookup of a new name.
 */
package app.city.data;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.dfcx.xcvf.App;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"ApplySharedPref"})
public final class SpStore {
    // Cache keyed by file name, to which new entries are added only under the SpStore class lock.
    public static final Map<String, SpStore> instances = new HashMap<>();
    public SharedPreferences prefs;

    // True for null, empty or whitespace-only input, so "  " is blank.
    public static boolean isBlank(String cs) {
        if (cs == null) {
            return true;
        }
        for (int len = cs.length(), i = 0; i < len; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static SpStore getInstance(String spName) {
        // Mode 0 is Context.MODE_PRIVATE.
        return getInstanceWithMode(spName, 0);
    }

    public static SpStore getInstanceWithMode(String spName, int mode) {
        String name = spName;
        // All blank names share the "spUtils" file.
        if (isBlank(name)) {
            name = "spUtils";
        }
        SpStore instance = instances.get(name);
        // Mode only matters on first creation; a later call with the same name returns the
        // existing instance whatever mode it passes.
        if (instance == null) {
            synchronized (SpStore.class) {
                // Re-checks inside the lock so two threads asking for the same new name end up
                // with one instance.
                instance = instances.get(name);
                if (instance == null) {
                    instance = new SpStore(name, mode);
                    instances.put(name, instance);
                }
            }
        }
        return instance;
    }

    public SpStore(String name, int mode) {
        this.prefs = App.instance.getSharedHelper().getSharedPreferences(name, mode);
    }

    public void putStringAsync(@NonNull String key, String value) {
        putString2(key, value, false);
    }

    public boolean getBoolean(@NonNull String key, boolean defaultVal) {
        return this.prefs.getBoolean(key, defaultVal);
    }

    public String getString(@NonNull String key, String defaultVal) {
        return this.prefs.getString(key, defaultVal);
    }

    public void putString2(@NonNull String key, String value, boolean sync) {
        if (sync) {
            // commit writes to disk and blocks until done, while apply updates memory at once and
            // writes in the background.
            this.prefs.edit().putString(key, value).commit();
        } else {
            this.prefs.edit().putString(key, value).apply();
        }
    }

    public void putBoolean2(@NonNull String key, boolean value, boolean sync) {
        if (sync) {
            this.prefs.edit().putBoolean(key, value).commit();
        } else {
            this.prefs.edit().putBoolean(key, value).apply();
        }
    }

    public void putBooleanAsync(@NonNull String key, boolean value) {
        putBoolean2(key, value, false);
    }
}
