/*
 * A concrete collector whose hash step passes the version token to AVLA's gsi method.
 */
package com.sec.engine.report;

import com.sec.engine.security.AVLA;

/**
 * 默认设备标识收集类
 */
public final class DefaultAidCollector extends AidCollector {
    @Override
    public final String computeHash(String token) {
        return AVLA.getInstance().gsi(token);
    }
}
