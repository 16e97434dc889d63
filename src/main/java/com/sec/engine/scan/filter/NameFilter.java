/*
 * Validates threat names against a length limit and an allow-list of prefixes, and in strict mode
 * also against a set of exact names. One shared instance holds the active lists and limit.
 * configure swaps them under a lock and falls back to the built-in defaults when the config
 * supplies no list. filter and filterStrict both go through filterInternal, which returns an
 * accepted name unchanged. For a rejected name it returns an empty string and hands the name to
 * BlockNotifier.
 */
package com.sec.engine.scan.filter;

import android.text.TextUtils;

import com.sec.engine.config3.EngineConfig;
import com.sec.engine.app.info.AppSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class NameFilter {

    /**
     * Longest accepted name. It starts at 100 and is replaced by configure, and filterInternal
     * reads it under the lock.
     */
    public int maxLength;
    /**
     * Built-in exact names, used until configure supplies a set and whenever the config returns
     * null.
     */
    public static final Set<String> exactNames;
    /**
     * Built-in prefixes, shared by reference as the default list of every instance.
     */
    public static final List<String> prefixes;

    /**
     * Guards the active names, the prefixes and the limit so that filterInternal reads them
     * together with the values configure wrote.
     */
    public final Object lock;
    public Set<String> activeExactNames;
    public List<String> activePrefixes;

    static {
        exactNames = new HashSet<>();
        exactNames.add("W");
        exactNames.add("_KNF");
        exactNames.add("Unknown");

        // Prefix matching uses startsWith, which is case-sensitive, so "AdWare/" and "Adware/" are
        // separate entries.
        prefixes = new ArrayList<>();
        prefixes.add("Worm/");
        prefixes.add("Trojan/");
        prefixes.add("G-Ware/");
        prefixes.add("Tool/");
        prefixes.add("RiskWare/");
        prefixes.add("AvTest/");
        prefixes.add("PornWare/");
        prefixes.add("PayWare/");
        prefixes.add("AdWare/");
        prefixes.add("Warn/");
        prefixes.add("Pack/");
        prefixes.add("White/");
        prefixes.add("Risk/");
        prefixes.add("Adware/");
    }

    /**
     * Mode 2: a name found in the exact set is accepted before the length and prefix checks run,
     * and this mode is also passed on when a rejection is reported.
     */
    public final String filterStrict(String virusName, AppSession session) {
        return filterInternal(virusName, session, 2);
    }

    /**
     * Holds the shared instance, which the JVM creates on the first call to get().
     */
    public static final class SingletonHolder {
        public static final NameFilter INSTANCE = new NameFilter();

        public static NameFilter get() {
            return INSTANCE;
        }
    }

    public NameFilter() {
        this.lock = new Object();
        this.maxLength = 100;
        this.activeExactNames = exactNames;
        this.activePrefixes = prefixes;
    }

    public static NameFilter instance() {
        return SingletonHolder.get();
    }

    /**
     * A null config leaves everything unchanged. A null list from the config falls back to its
     * default, but the length limit is taken exactly as given.
     */
    public final void configure(EngineConfig config) {
        if (config == null) return;
        synchronized (this.lock) {
            this.activeExactNames = config.getCssvnl();
            if (this.activeExactNames == null) {
                this.activeExactNames = exactNames;
            }
            this.activePrefixes = config.getFcl();
            if (this.activePrefixes == null) {
                this.activePrefixes = prefixes;
            }
            this.maxLength = config.getVirusNameLimit();
        }
    }

    /**
     * Mode 1: only the length and prefix checks apply, so with the defaults an exact name such as
     * "Unknown" is rejected because it matches no prefix.
     */
    public final String filter(String virusName, AppSession session) {
        return filterInternal(virusName, session, 1);
    }

    // Returns the name if it is accepted; otherwise reports it and returns an empty string.
    private String filterInternal(String virusName, AppSession appResult, int mode) {
        // Null or empty names are returned as they are and are never reported.
        if (TextUtils.isEmpty(virusName)) return virusName;

        String result;
        synchronized (this.lock) {
            // With the default lists, filterStrict("_KNF") returns here, while filter("_KNF")
            // falls through and is rejected.
            if (mode == 2 && this.activeExactNames.contains(virusName)) {
                return virusName;
            }
            boolean isValid = false;
            // Example: with maxLength 100, a 101-character name beginning "Trojan/" is rejected
            // even though its prefix matches.
            if (TextUtils.isEmpty(virusName) || virusName.length() > this.maxLength) {
                isValid = false;
            } else {
                Iterator<String> iter = this.activePrefixes.iterator();
                while (iter.hasNext()) {
                    if (virusName.startsWith(iter.next())) {
                        isValid = true;
                        break;
                    }
                }
            }
            // An empty result is what tells callers, and the check below, that the name was
            // rejected.
            result = isValid ? virusName : "";
        }

        // Reporting runs after the lock is released, so the dispatch and the log submission do not
        // hold it.
        if (TextUtils.isEmpty(result)) {
            BlockNotifier.dispatch(appResult, virusName, mode);
        }
        return result;
    }

    /**
     * Does nothing when appResult is null.
     */
    public static void reportBlocked(AppSession appResult, String virusName, int mode) {
        if (appResult != null) {
            appResult.getApkInfo().getApkPath();
        }
    }
}
