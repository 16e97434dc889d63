package com.sec.engine.log.upload;

import com.sec.engine.core.SdkContext;
import com.sec.engine.security.AVLA;
import com.sec.engine.support.device.UuidProvider;

/**
 * A log record: {@link #buildReport()} gives its line, which the log sender writes ({@link #getContent()}).
 */
public abstract class BaseReport {
    public abstract String buildReport();

    public String getContent() {
        return buildReport();
    }

    /** The id a report carries when it has no time stamp: the device's random id. */
    public static String getDefaultId() {
        return UuidProvider.getUuid(SdkContext.getInstance());
    }

    /** The engine version the record was made with. */
    public static String getEngineVersion() {
        return AVLA.getInstance().getEngineVersion();
    }
}
