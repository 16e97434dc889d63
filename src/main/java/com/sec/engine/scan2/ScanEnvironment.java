/*
 * Scan backend hooks: ScanManager applies options through applyConfig and compares getConfigHash
 * to detect option changes.
 */
package com.sec.engine.scan2;

import com.sec.engine.app.info.AppSession;
import com.sec.engine.security.ScanOptions;

public interface ScanEnvironment {
    String getLicenseKey();

    String getConfigHash();

    AppSession processResult(AppSession result);

    void applyConfig(ScanOptions options);

    String getServerUrl();

    int getSettingValue(String key);
}
