/*
 * Builds a report whose body is a JSON object holding the fixed id 101 and the parent's device
 * info under "dt". Its extra object tags the category under one or two keys, chosen by flag bits.
 * The constructor lets the parent set up first and only then fills body.
 */
package com.sec.engine.report;

import com.sec.engine.app.info.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report whose body carries id 101 and the device info.
 *
 */

public final class JsonReport extends DeviceInfoReport {

    public JsonReport(AppSession session, String md5, int pkgIndex) {
        super(session, md5, pkgIndex);
        body = buildBody();
    }

    @Override
    public final String buildBody() {
        final JSONObject object = new JSONObject();
        try {
            object.put("id", 101);
            object.put("dt", buildDeviceInfo());
            return object.toString();
        } catch (JSONException ignored) {
            return "";
        }
    }

    @Override
    public final JSONObject buildExtra() {
        JSONObject extra = new JSONObject();
        try {
            final int i = 2;
            // Bit 2 adds the category under the primary key and bit 1 adds it under the secondary
            // key. Flags of 3 set both keys, and 0 leaves extra empty.
            if ((flags & i) != 0) {
                extra.put(DeviceInfoReport.ReportKeys.primaryKey, category);
            }
            final int i2 = 1;
            if ((flags & i2) != 0) {
                extra.put(DeviceInfoReport.ReportKeys.secondaryKey, category);
            }
        } catch (JSONException ignored) {
        }
        return extra;
    }
}
