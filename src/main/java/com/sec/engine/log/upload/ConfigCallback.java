/*
 * Declares a single-method callback that hands a BaseReport to its implementer.
 */
package com.sec.engine.log.upload;

import com.sec.engine.log.upload.BaseReport;

public interface ConfigCallback {
    void onResult(BaseReport report);
}
