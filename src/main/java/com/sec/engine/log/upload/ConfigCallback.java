package com.sec.engine.log.upload;

import com.sec.engine.log.upload.report.BaseReport;

public interface ConfigCallback {
    void onResult(BaseReport report);
}
