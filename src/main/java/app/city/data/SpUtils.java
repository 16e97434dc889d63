/*
 * Caches one SharedPreferences wrapper per file name, obtained through App.instance's shared
 * helper, and stores or reads long values in it. getInstance turns blank names into "spUtils",
 * checks the map, and creates and caches a wrapper under a lock when it is absent; getDefault is
 * the private-mode shortcut for that default name.
 */
package app.city.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.dfcx.xcvf.App;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ApplySharedPref")
public final class SpUtils {

    public static final Map<String, SpUtils> cache = new HashMap<>();
    public SharedPreferences sp;

    public SpUtils(String name, int mode) {
        sp = App.instance.getSharedHelper().getSharedPreferences(name, mode);
    }

    /**
     * mode only takes effect when the name is first cached; a later call with another mode gets
     * the existing wrapper.
     */
    public static SpUtils getInstance(String spName, int mode) {
        if (isBlank(spName)) spName = "spUtils";
        SpUtils spUtils = cache.get(spName);
        if (spUtils == null) {
            synchronized (SpUtils.class) {
                spUtils = cache.get(spName);
                if (spUtils == null) {
                    spUtils = new SpUtils(spName, mode);
                    cache.put(spName, spUtils);
                }
            }
        }
        return spUtils;
    }

    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        } else {
            int length = s.length();
            for (int i = 0; i < length; i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    public static SpUtils getDefault() {
        return getInstance("", Context.MODE_PRIVATE);
    }

    public void put(@NonNull final String key, final long value) {
        put(key, value, false);
    }

    public void put(@NonNull final String key, final long value, final boolean isCommit) {
        // commit writes synchronously and its success flag is discarded; apply queues the write
        // and returns at once.
        if (isCommit) {
            sp.edit().putLong(key, value).commit();
        } else {
            sp.edit().putLong(key, value).apply();
        }
    }

    public long get(@NonNull final String key) {
        // Missing keys read as -1, which callers cannot tell apart from a stored -1.
        return get(key, -1L);
    }

    public long get(@NonNull final String key, final long defaultValue) {
        return sp.getLong(key, defaultValue);
    }
}
