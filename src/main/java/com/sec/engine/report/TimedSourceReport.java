/*
 * Carries a source number and free text as JSON with id 3, with a hash as extra info.
 * FeedbackReporter builds it with the source limited to 1, 2 or 3.
 */
package com.sec.engine.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带时间戳的来源反馈类
 */
public final class TimedSourceReport extends FeedbackBaseReport {
    public final int source;
    public final String data;

    public TimedSourceReport(final String hash, final int source, final String data, final long timestamp) {
        this.extraInfo = hash;
        this.source = source;
        this.data = data;
        // A timestamp of 0, as reportFromThread passes, makes buildReport write the default id
        // instead of a hex time.
        this.timestamp = timestamp;
        body = buildBody();
    }

    @Override
    public final String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", 3);
            json.put("src", source);
            json.put("dt", data);
            return json.toString();
        } catch (JSONException ignored) {
            return "";
        }
    }
}
