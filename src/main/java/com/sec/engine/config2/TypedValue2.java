package com.sec.engine.config2;

import org.json.JSONObject;

/**
 * 설정에 필요한 기초 객체들의 기반 클래스
 * 
 * @see Rule
 * @see Toggle
 * 
 */

public abstract class TypedValue2 {

    public int type;
    public String json;

    public final int getType() {
        return type;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public final String getJson() {
        return json;
    }

    public final void readJson(JSONObject json) {
        // 타입이 11 인 경우에만 원본 JSON 문자열을 보관한다
        if (getType() == 11) {
            this.json = json.toString();
        }
    }
}
