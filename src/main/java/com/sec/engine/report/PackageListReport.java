/*
 * Sends a list of package names as JSON with id 4. The body is built once from the list given to
 * the constructor.
 */
package com.sec.engine.report;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包信息名单反馈类
 */
public final class PackageListReport extends FeedbackBaseReport {
    public final List<String> packageNames;

    public PackageListReport(final List<String> installedPackageNames) {
        packageNames = installedPackageNames;
        body = buildBody();
    }

    @Override
    public final String buildBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", 4);
            // A null or empty list gives a null dt. With org.json, putting null removes the key,
            // so the body is then just {"id":4}.
            json.put("dt", packageNames == null || packageNames.isEmpty() ? null : new JSONArray(packageNames));
            return json.toString();
        } catch (JSONException ignored) {
            return "";
        }
    }

}
