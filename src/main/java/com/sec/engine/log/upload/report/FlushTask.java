package com.sec.engine.log.upload.report;

import com.sec.engine.log.upload.BaseReport;

/**
 * Queued when logging is off: it writes no line, it only makes the sender run its queue.
 */
public final class FlushTask extends BaseReport {
    @Override
    public String buildReport() {
        return null;
    }
}
