/*
 * Builds one configuration rule from JSON. It needs a name and a priority, and may also have
 * include and exclude id sets, an on/off flag and name/value entries. The caller's type is set
 * first, and the object is passed to the inherited readJson after every field is filled. Optional
 * members that are absent keep the constructor's empty defaults. parseCondition reads the rule's
 * condition tree separately, and both parsers rethrow JSONException wrapped in WrappedException.
 */
package com.sec.engine.config2;

import com.sec.engine.data.error.WrappedException;
import com.sec.engine.data.tree.Node;
import com.sec.engine.data.tree.NodeParser;
import com.sec.engine.json.JsonIntSets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 설정 파일의 Rule 객체
 * 
 * 이름, 우선 순위, 포함/제외 대상, on/off 값, 이름/값 항목들과 적용 조건으로 구성된다.
 * 
 * @see Toggle
 * @see NameValue
 * @see RuleEvaluator
 * 
 */
public final class Rule extends TypedValue2 {

    /**
     * JSON 으로부터 Rule 객체를 구축하기 위한 JSON 키
     */
    public static final class RuleKeys implements CacheKeyTable {

        /**
         * Indices 0 to 6 of the shared keys array map to the seven rule members, and each key is
         * fixed when the class is initialized.
         */
        public static final String conditionKey = keys[0];
        public static final String nameKey = keys[1];
        public static final String includeKey = keys[2];
        public static final String excludeKey = keys[3];
        public static final String enabledKey = keys[4];
        public static final String entriesKey = keys[5];
        public static final String priorityKey = keys[6];

        public static String getConditionKey() {
            return conditionKey;
        }

        public static String getNameKey() {
            return nameKey;
        }

        public static String getIncludeKey() {
            return includeKey;
        }

        public static String getExcludeKey() {
            return excludeKey;
        }

        public static String getEnabledKey() {
            return enabledKey;
        }

        public static String getEntriesKey() {
            return entriesKey;
        }

        public static String getPriorityKey() {
            return priorityKey;
        }
    }

    /**
     * 이 규칙이 포함하는 id 목록
     */
    public Set<Integer> includeIds;

    /**
     * 이 규칙이 제외시키는 id 목록
     */
    public Set<Integer> excludeIds;

    /**
     * 이 규칙의 이름
     */
    public String name;

    /**
     * 이 규칙의 우선 순위
     */
    public int priority;

    /**
     * 이 규칙에 대한 on/off 값
     */
    public boolean enabled;

    /**
     * include, exclude, enabled, entries 가 모두 없는 구성인지 여부
     * 
     */
    public boolean unconditional;

    /**
     * 이 규칙의 이름/값 항목들
     * 
     * @see NameValue
     */
    public List<NameValue> entries;

    public final Set<Integer> getIncludeIds() {
        return includeIds;
    }

    /**
     * ruleId is autoboxed and looked up in the exclude set; without an exclude member the set is
     * the empty default, so the result is false.
     */
    public final boolean isExcluded(final int ruleId) {
        return excludeIds.contains(ruleId);
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getPriority() {
        return priority;
    }

    public final List<NameValue> getEntries() {
        return entries;
    }

    public final boolean isUnconditional() {
        return unconditional;
    }

    public final String getName() {
        return name;
    }

    /**
     * Every collection starts as an immutable empty collection, so a rule parsed without include,
     * exclude or entries members holds empty collections rather than null.
     */
    public Rule() {
        includeIds = Collections.emptySet();
        excludeIds = Collections.emptySet();
        entries = Collections.emptyList();
    }

    /**
     * A null argument returns null; name and priority are required, so a missing or wrongly typed
     * one ends parsing with a WrappedException.
     */
    public static Rule parse(final JSONObject json, final int type) throws WrappedException {
        if (json == null) {
            return null;
        }

        try {
            final Rule rule = new Rule();
            rule.setType(type);
            rule.name = json.getString(RuleKeys.getNameKey());
            rule.priority = json.getInt(RuleKeys.getPriorityKey());
            // unconditional ends true only when include is absent and no exclude, enabled or
            // entries member follows: an object with only name and priority gives true, while
            // adding just exclude gives false.
            boolean unconditional = false;

            if (json.has(RuleKeys.getIncludeKey())) {
                rule.includeIds = JsonIntSets.parse(json, RuleKeys.getIncludeKey());
                unconditional = false;
            } else {
                unconditional = true;
            }

            if (json.has(RuleKeys.getExcludeKey())) {
                rule.excludeIds = JsonIntSets.parse(json, RuleKeys.getExcludeKey());
                unconditional = false;
            }

            if (json.has(RuleKeys.getEnabledKey())) {
                // Only the integer 1 turns the rule on, so 0 and 2 both give false; when the
                // member is absent, enabled keeps its default of false.
                rule.enabled = json.getInt(RuleKeys.getEnabledKey()) == 1;
                unconditional = false;
            }

            // Entries keep the array's order; an element that is not an object or lacks a name or
            // value aborts the whole parse.
            if (json.has(RuleKeys.getEntriesKey())) {
                final JSONArray array = json.getJSONArray(RuleKeys.getEntriesKey());
                final List<NameValue> entries = new ArrayList<NameValue>();
                for (int i = 0, count = array.length(); i < count; i++) {
                    entries.add(NameValue.parse(array.getJSONObject(i)));
                }
                rule.entries = entries;
                unconditional = false;
            }

            rule.unconditional = unconditional;
            // Runs only after all rule fields and the type are set, on the same JSON object.
            rule.readJson(json);

            return rule;
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Only the condition member is read and it is required: a missing or non-object value is
     * wrapped as WrappedException, while a null argument yields null instead of a tree.
     */
    public static Node parseCondition(final JSONObject json) throws WrappedException {
        if (json == null) {
            return null;
        }

        try {
            return NodeParser.parse(json.getJSONObject(RuleKeys.getConditionKey()));
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }
}
