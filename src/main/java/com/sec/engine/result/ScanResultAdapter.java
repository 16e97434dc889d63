/*
 * Wraps an engine ScanResult, built from an AppSession, behind the SecScanResult interface,
 * forwarding each getter to it and limiting the danger level to a fixed set of values.
 */
package com.sec.engine.result;

import com.sec.engine.SecScanResult;
import com.sec.engine.antivirus.ScanResult;
import com.sec.engine.app.info.AppSession;

public final class ScanResultAdapter implements SecScanResult {

    public final ScanResult engine;

    public ScanResultAdapter(AppSession session) {
        this.engine = new ScanResult(session);
    }

    @Override
    public String getAppName() {
        return engine.getName();
    }

    @Override
    public int getDangerLevel() {
        // Scores 1 to 3 pass through unchanged, and any other score, such as 0, 4 or a negative
        // value, is reported as 0.
        switch (engine.getScore()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public String getPackageName() {
        return engine.getVersion();
    }

    @Override
    public String getPath() {
        return engine.getPath();
    }

    @Override
    public String getVirusDescription() {
        return engine.getAlias();
    }

    @Override
    public String getVirusName() {
        return engine.getVirusName();
    }
}
