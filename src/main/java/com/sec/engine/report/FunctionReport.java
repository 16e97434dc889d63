/*
 * A feedback report for a function check. Its body is JSON with id 6, the function number 1 and
 * the given data, and it carries no extra info.
 */
package com.sec.engine.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能点检测反馈类
 */
public final class FunctionReport extends FeedbackBaseReport {
    public final int function;
    public final String data;

    public FunctionReport(final String data) {
        extraInfo = null;
        // The function number is fixed at 1, so only the data varies between instances.
        function = 1;
        this.data = data;
        body = buildBody();
    }

    @Override
    public final String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", 6);
            json.put("fn", function);
            json.put("dt", data);
            return json.toString();
        } catch (JSONException ignored) {
            return "";
        }
    }

}
