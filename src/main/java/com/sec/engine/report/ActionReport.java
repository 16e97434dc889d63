/*
 * Builds a feedback report whose body is a JSON object with id 1, the action code and the client
 * version. The given hash becomes the extra info, and the constructor builds the body once.
 */
package com.sec.engine.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作反馈类
 */
public final class ActionReport extends FeedbackBaseReport {
    public final int action;
    public final String clientVersion;

    public ActionReport(final String hash, final int action, final String clientVersion) {
        this.extraInfo = hash;
        this.action = action;
        this.clientVersion = clientVersion;
        body = buildBody();
    }

    /**
     * 判断配置值的最低位是否置位
     */
    public static boolean hasActionFlag(Object o) {
        // Only the lowest bit counts. For example, the String "3" parses to 3, and 3 & 1 is 1, so
        // the result is true. A non-String or unparsable value gives 0 and so false.
        return (parseLongOrZero(o) & 1L) != 0L;
    }

    @Override
    public final String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", 1);
            json.put("act", action);
            json.put("cv", clientVersion);
            return json.toString();
        } catch (JSONException ignored) {
            return "";
        }
    }

}
