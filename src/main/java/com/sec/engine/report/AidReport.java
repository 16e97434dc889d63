/*
 * Holds the three identifier strings that AidCollector fills in and renders them as one line for
 * the log sender.
 */
package com.sec.engine.report;

import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.util.StringUtil;

/**
 * 设备标识上报
 */
public final class AidReport extends BaseReport {
    public String primaryId;
    public String secondaryId;
    public String tertiaryId;


    public final void setPrimaryId(final String id) {
        this.primaryId = id;
    }

    public final void setSecondaryId(final String id) {
        this.secondaryId = id;
    }

    public final void setTertiaryId(final String id) {
        this.tertiaryId = id;
    }

    @Override
    public final String buildReport() {
        // The format is "#AID;", then the default id and the three ids, separated by ';'. Each id
        // passes through StringUtil.orEmpty first, so ids "a", "b", "c" give "#AID;<default
        // id>;a;b;c".
        return new StringBuilder("#AID;")
                .append(getDefaultId()).append(';')
                .append(StringUtil.orEmpty(primaryId)).append(';')
                .append(StringUtil.orEmpty(secondaryId)).append(';')
                .append(StringUtil.orEmpty(tertiaryId)).toString();
    }
}
