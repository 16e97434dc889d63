/*
 * Abstract engine on AvEngine that adds cancel, single-file scan and callback-driven source scan.
 * ScanManager implements them, and the constructor hands the SdkModule to AvEngine.
 */
package com.sec.engine.scan2;

import com.sec.engine.core.SdkModule;
import com.sec.engine.manager.AvEngine;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.search.AppSource;

public abstract class ScanEngine extends AvEngine {
    public abstract int cancelScan();

    public abstract AppSession scanSingleFile(int scanType, AppSession request);

    public abstract int startScan(int scanMode, AppSource source, ScanHandler callback);

    public ScanEngine(SdkModule handler) {
        super(handler);
    }
}
