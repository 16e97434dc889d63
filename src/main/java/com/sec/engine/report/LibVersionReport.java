/*
 * A report whose extra info is the signature library version from AVLA and whose body is the raw
 * content passed in. The constructor sets body directly, so buildBody's empty result is not used
 * here.
 */
package com.sec.engine.report;

import com.sec.engine.security.AVLA;

/**
 * 病毒库版本反馈类
 */
public final class LibVersionReport extends FeedbackBaseReport {
    public LibVersionReport(final String content) {
        extraInfo = AVLA.getInstance().getSigLibVersion();
        body = content;
    }

    @Override
    public final String buildBody() {
        return "";
    }

}
