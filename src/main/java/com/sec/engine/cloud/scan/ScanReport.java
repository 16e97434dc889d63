/*
 * Builds one semicolon-separated log line, starting with "#C", for a cloud scan attempt. All
 * values are captured at construction and later joined by buildReport.
 */
package com.sec.engine.cloud.scan;

import android.content.Context;

import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.util.NetworkUtils;
import com.sec.engine.util.StringUtil;

public final class ScanReport extends BaseReport {

    public final int netType;
    public final String appId;
    public final int scanType;
    public final String timeStamp;
    public final String errorCode;
    public final String sign;
    public final String costTime;

    public ScanReport(Context context, String appId, int scanType, long timestamp, int errorCode, String sign, long costTime) {
        super();

        netType = NetworkUtils.getNetworkType(context);
        this.appId = appId;
        this.scanType = scanType;
        this.timeStamp = Long.toString(timestamp);
        // A code of -1 is recorded as an empty field.
        if (errorCode == -1) {
            this.errorCode = "";
        } else {
            this.errorCode = Integer.toString(errorCode);
        }
        this.sign = sign;
        // Milliseconds become whole seconds written in hex, e.g. 20000 ms gives 20 and then "14".
        this.costTime = Long.toHexString(costTime / 1000L);
    }

    @Override
    public final String buildReport() {
        StringBuilder sb = new StringBuilder();

        // The fields follow in order: network type, appId, scanType, timestamp, code, sign, cost;
        // a success from CloudScanner with empty error text leaves the sign field blank between
        // two semicolons.
        sb.append("#C;");
        sb.append(netType);

        sb.append(';');
        sb.append(appId);

        sb.append(';');
        sb.append(scanType);

        sb.append(';');
        sb.append(timeStamp);

        sb.append(';');
        sb.append(errorCode);

        sb.append(';');
        sb.append(StringUtil.orEmpty(sign));

        sb.append(';');
        sb.append(costTime);

        sb.toString();

        return sb.toString();
    }

}
