/*
 * Matches sessions whose APK data directory equals the expected name and whose status is 1.
 * TextUtils.equals treats two nulls as equal.
 */
package com.sec.engine.scan.filter;

import android.text.TextUtils;

import com.sec.engine.app.info.AppSession;

public final class NameMatcher implements SessionMatcher {

    public final String expectedName;

    public NameMatcher(String expectedName) {
        this.expectedName = expectedName;
    }

    @Override
    public final boolean matches(AppSession session) {
        return TextUtils.equals(session.getApkInfo().getDataDir(), this.expectedName) && session.getApkInfo().getStatus() == 1;
    }
}
