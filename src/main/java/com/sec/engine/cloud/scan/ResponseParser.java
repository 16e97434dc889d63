/*
 * Wraps the request step and the response-data step with CacheManager bookkeeping, which
 * ConfigUtils.isFlagDisabled() switches off. Without a manager instance, both steps fall back to
 * the plain CloudScanner calls.
 */
package com.sec.engine.cloud.scan;

import com.sec.engine.cache4.CacheManager;
import com.sec.engine.data.filter.ConfigUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    public static JSONObject extractData(JSONObject response) throws JSONException {
        JSONObject data = CloudScanner.getData(response);
        if (ConfigUtils.isFlagDisabled()) {
            return data;
        }

        CacheManager manager = CacheManager.getInstance();
        if (manager != null) {
            // The response's data object is handed to the manager before it is returned to the
            // caller.
            manager.loadFromJson(data);
        }

        return data;
    }

    public static JSONObject postRequest(JSONObject requestJson, CloudRequest cloudRequest)
            throws CloudException {
        if (ConfigUtils.isFlagDisabled()) {
            return CloudScanner.request(requestJson, cloudRequest);
        }

        CacheManager manager = CacheManager.getInstance();
        CacheManager.Status status = CacheManager.Status.FAIL;
        if (manager != null) {
            // The outgoing request JSON goes to uploadInfo before the request is sent; without a
            // manager the status stays FAIL.
            status = manager.uploadInfo(requestJson);
        }

        JSONObject responseJson = CloudScanner.request(requestJson, cloudRequest);

        // markRefreshed runs only if the upload succeeded and the request returned normally; a
        // thrown CloudException skips it.
        if (manager != null && status == CacheManager.Status.SUCCESS) {
            manager.markRefreshed();
        }

        return responseJson;
    }

}
