/*
 * Declares a predicate over an AppSession; NameMatcher implements it.
 */
package com.sec.engine.scan.filter;

import com.sec.engine.app.info.AppSession;

public interface SessionMatcher {
    boolean matches(AppSession session);
}
