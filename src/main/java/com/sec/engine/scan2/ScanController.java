/*
 * Readiness check, package-name-to-string lookup and session enrichment, implemented by
 * ScanManager.
 */
package com.sec.engine.scan2;

import com.sec.engine.app.info.AppSession;

public interface ScanController {
    boolean isReady();

    String resolvePath(String packageName);

    void enrichResult(AppSession result);
}
