/*
 * Mirrors the chosen rule into a preferences store under two keys and reads those keys back. Every
 * read and write takes one static lock that all instances share. When no preferences store could
 * be obtained at construction, writes report false and reads return 0 or false.
 */
package com.sec.engine.cache.store;

import com.sec.engine.config2.Rule;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.PrefsStore;

public final class CacheFlags {
    public static final Object LOCK = new Object();
    public final PrefsStore prefs;

    /**
     * The store is reached through the context's own getAppContext() result, and a null at either
     * step leaves prefs null for the life of the object.
     */
    public CacheFlags(AppContext appContext) {
        if (appContext != null) {
            AppContext module = appContext.getAppContext();
            if (module != null) {
                this.prefs = module.getPrefs();
                return;
            }
        }
        this.prefs = null;
    }

    public final boolean syncFlags(Rule rule) {
        boolean countStored;
        boolean ignoreStored;
        synchronized (LOCK) {
            if (this.prefs == null) {
                return false;
            }
            // A null rule removes both keys instead of writing defaults, so later reads see
            // whatever the store gives for a missing key.
            if (rule == null) {
                countStored = this.prefs.remove("cc_gus");
                ignoreStored = this.prefs.remove("cc_igu");
            } else {
                int updateCount = rule.getType();
                boolean ignoreUpdate = rule.isEnabled();
                countStored = this.prefs.putInt("cc_gus", updateCount);
                ignoreStored = this.prefs.putBoolean("cc_igu", ignoreUpdate);
            }
            // Both store calls have already run at this point, and the result is true only when
            // both of them reported success.
            return countStored & ignoreStored;
        }
    }

    public final int getUpdateCount() {
        synchronized (LOCK) {
            if (this.prefs == null) {
                return 0;
            }
            return this.prefs.getInt("cc_gus");
        }
    }

    public final boolean isUpdateIgnored() {
        synchronized (LOCK) {
            if (this.prefs == null) {
                return false;
            }
            return this.prefs.getBoolean("cc_igu", false);
        }
    }
}
