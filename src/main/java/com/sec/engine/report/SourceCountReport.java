/*
 * Carries a source and a mapped code as JSON with id 5. FeedbackReporter creates it with a code
 * from mapCode and a null hash.
 */
package com.sec.engine.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 来源反馈类
 */
public final class SourceCountReport extends FeedbackBaseReport {
    public final int source;
    public final int code;

    public SourceCountReport(final String hash, final int source, final int code, final long timeStamp) {
        this.extraInfo = hash;
        this.source = source;
        this.code = code;
        // A timestamp of 0 makes buildReport write the default id instead of a hex time.
        this.timestamp = timeStamp;
        body = buildBody();
    }

    @Override
    public final String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", 5);
            json.put("src", source);
            json.put("dt", code);
            return json.toString();
        } catch (JSONException ignored) {
            return "";
        }
    }

}
