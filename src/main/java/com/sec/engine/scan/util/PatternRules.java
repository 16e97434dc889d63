/*
 * Parses a JSON object into label-matching rules and turns a scan label into a formatted string.
 * The constructor reads the "default" and "pattern" arrays, then builds a RuleEntry for every
 * other key and stores it in the static map. match tests the label against each stored key as a
 * regular expression and formats the first hit, falling back to the default rule. Because the map
 * is static, each constructed instance adds entries that all instances then share.
 */
package com.sec.engine.scan.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PatternRules {
    public static final Map<String, RuleEntry> patternRules = new ArrayMap();
    public final RuleEntry defaultRule;

    public static final class RuleEntry {
        public final String first;
        public final String second;

        /**
         * A one-element array sets only first, a two-element array sets both, and null or any
         * other length leaves both null.
         */
        public RuleEntry(JSONArray jsonArray) {
            if (jsonArray == null) {
                this.first = null;
                this.second = null;
            } else {
                int length = jsonArray.length();
                if (length == 1) {
                    this.first = jsonArray.optString(0);
                    this.second = null;
                } else if (length == 2) {
                    this.first = jsonArray.optString(0);
                    this.second = jsonArray.optString(1);
                } else {
                    this.first = null;
                    this.second = null;
                }
            }
        }

        public RuleEntry(String first, String second) {
            this.first = first;
            this.second = second;
        }

        public final String getFirst() {
            return this.first;
        }

        public final String getSecond() {
            return this.second;
        }

        /**
         * For first "Trojan" and second "Gen" this yields "[Trojan]Gen"; empty parts are skipped,
         * so two empty parts give "".
         */
        public final String format() {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(this.first)) {
                sb.append('[');
                sb.append(this.first);
                sb.append(']');
            }
            if (!TextUtils.isEmpty(this.second)) {
                sb.append(this.second);
            }
            return sb.toString();
        }
    }

    public PatternRules(JSONObject jsonRoot) {
        this.defaultRule = new RuleEntry(jsonRoot.optJSONArray("default"));
        RuleEntry pattern = new RuleEntry(jsonRoot.optJSONArray("pattern"));
        String first = pattern.getFirst();
        String second = pattern.getSecond();
        Iterator<String> keys = jsonRoot.keys();
        String entryFirst = null;
        String entrySecond = null;
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"pattern".equals(key) && !"default".equals(key)) {
                JSONArray jsonArray = jsonRoot.optJSONArray(key);
                int length = jsonArray.length();
                entryFirst = null;
                entrySecond = null;
                if (length > 0) {
                    entryFirst = jsonArray.optString(0);
                }
                if (length > 1) {
                    entrySecond = jsonArray.optString(1);
                }
                // Without a third element, the key is derived from the pattern template; for
                // pattern ["Risk/X.*", "X"] and key "Sms", every literal "X" is replaced, giving
                // "Risk/Sms.*".
                patternRules.put(length > 2 ? jsonArray.optString(2) : first.replace(second, key), new RuleEntry(entryFirst, entrySecond));
            }
        }
    }

    public static boolean isRiskAndroid(String label) {
        // String.matches requires the whole label to match, not just a prefix.
        return label.matches("Risk/Android.*");
    }

    public final String match(String label) {
        if (TextUtils.isEmpty(label)) {
            return null;
        }
        for (Map.Entry<String, RuleEntry> entry : patternRules.entrySet()) {
            // The first key in the map's iteration order that fully matches the label wins.
            if (label.matches(entry.getKey())) {
                return entry.getValue().format();
            }
        }
        return this.defaultRule.format();
    }
}
