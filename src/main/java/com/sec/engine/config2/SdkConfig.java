package com.sec.engine.config2;

import com.sec.engine.data.error.StateException;
import com.sec.engine.data.error.ValidationException;
import com.sec.engine.data.error.WrappedException;
import com.sec.engine.data.tree.Node;
import com.sec.engine.data.tree.NodeParser;
import com.sec.engine.json.SortedJsonStringer;
import com.sec.engine.manager.AvEngine;
import com.sec.engine.util.Logger;
import com.sec.engine.util.hash.HashEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 
 * 설정 파일의 내용을 메모리로 적재하고 사용하기 위한 최상위 래퍼 클래스
 * 
 * 체크섬 값을 제외한 설정 값들의 해시를 체크섬 값과 비교해서 정합성을 검증함
 * 
 * @see SdkConfig.SdkConfigKeys
 * @see Toggle
 * @see Rule
 * 
 */

public final class SdkConfig {

    public static final class SdkConfigKeys implements CacheKeyTable {
        public static final String ruleKey = keys[0];
        public static final String flagKey = keys[1];
        public static final String checksumKey = keys[2];

        public static String getRuleKey() {
            return ruleKey;
        }

        public static String getFlagKey() {
            return flagKey;
        }

        public static String getChecksumKey() {
            return checksumKey;
        }
    }

    public Rule rule;
    public Toggle flag;

    public final Toggle getFlag() {
        return flag;
    }

    public final Rule getRule() {
        return rule;
    }

    public static SdkConfig parse(JSONObject json) throws WrappedException, StateException {
        verifyChecksum(json);

        try {
            final SdkConfig config = new SdkConfig();

            if (json.has(SdkConfigKeys.getRuleKey())) {
                config.rule = Rule.parse(json.getJSONObject(SdkConfigKeys.getRuleKey()), 11);
            }

            if (json.has(SdkConfigKeys.getFlagKey())) {
                config.flag = Toggle.parse(json.getJSONObject(SdkConfigKeys.getFlagKey()), 11);
            }

            return config;
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * 전달받은 설정 파일의 체크섬 검증을 수행한다.
     * 
     * 체크섬 배열의 각 값을 역순으로 4자리 16진수 문자열로 이어 붙인 뒤, 체크섬을 제외한 설정의 해시와 일치하는지
     * 검사한다.
     * 
     * @param json 전달된 전체 설정 JSON
     * @throws StateException 체크섬 키가 없거나, 파싱 또는 검증에 실패한 경우
     */
    public static void verifyChecksum(JSONObject json) throws StateException {
        if (!json.has(SdkConfigKeys.getChecksumKey())) {
            throw new StateException("k n f");
        }

        try {
            final JSONArray checksum = json.getJSONArray(SdkConfigKeys.getChecksumKey());
            final int count = checksum.length();

            final int[] numbers = new int[count];
            for (int i = 0; i < count; i++) {
                numbers[i] = checksum.getInt(i);
            }

            final StringBuilder sb = new StringBuilder();
            for (int i = count - 1; i >= 0; i--) {
                final String hexString = Integer.toHexString(numbers[i]);
                final int l = hexString.length();
                if (l < 4) {
                    final int diff = 4 - l;
                    for (int n = 0; n < diff; n++) {
                        sb.append(0);
                    }
                }
                sb.append(hexString);
            }

            final String hash = sb.toString();
            final String hmac = HashEncoder.hash(canonicalJson(json));

            if (!hash.equalsIgnoreCase(hmac)) {
                Logger.logWarnf("CC", "h=%s, m=%s", hash, hmac);
                throw new StateException("v f");
            }
        } catch (JSONException e) {
            throw new StateException("p f", e);
        }
    }

    /**
     * {@link SdkConfigKeys#getChecksumKey()} 를 제외한 전체 설정 요소들을 canonical json 으로 만들어 반환한다.
     * 
     * @param json 설정 JSON
     * 
     * @return {@link SdkConfigKeys#getChecksumKey()} 를 제외한 전체 요소를 key name asc 로 정렬한 canonical json
     * @throws JSONException {@link org.json.JSONStringer} 사용 실패 시
     */
    public static String canonicalJson(JSONObject json) throws JSONException {
        final Iterator<String> it = json.keys();
        final List<String> keys = new ArrayList<String>();

        while (it.hasNext()) {
            final String key = it.next();
            if (!SdkConfigKeys.getChecksumKey().equals(key)) {
                keys.add(key);
            }
        }

        // key name asc 로 정렬함
        Collections.sort(keys);

        // JSONObject 는 키 순서를 유지하지 않으므로 JSONStringer 를 사용해 정렬된 key 순으로 json string 생성
        JSONStringer stringer = new SortedJsonStringer();
        stringer.object();
        for (String key : keys) {
            stringer.key(key).value(json.get(key));
        }
        stringer.endObject();

        return stringer.toString();
    }

    public static SdkConfig load(AvEngine engine) throws ValidationException, WrappedException, StateException {
        final Object obj = engine.getConfig().get("sdk.cc");

        JSONObject json;

        try {
            json = (JSONObject) obj;
        } catch (Exception e) {
            throw new ValidationException("sc d i", e);
        }

        if (json == null) {
            throw new ValidationException("sc d i n");
        }

        verifyChecksum(json);

        try {
            final JSONObject cond = json.getJSONObject(SdkConfigKeys.getRuleKey());
            final Node condition = Rule.parseCondition(cond);
            final RuleEvaluator evaluator = new RuleEvaluator(engine);

            if (!new NodeParser(evaluator).evaluate(condition)) {
                throw new ValidationException("Invalid");
            }

            final SdkConfig config = new SdkConfig();
            config.rule = Rule.parse(cond, 20);
            return config;
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }
}
