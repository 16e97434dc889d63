package com.sec.engine.support.device;

/**
 * A value the log header carries (e.g. the installed-package fingerprint of {@code EngineInfoProvider}).
 */
public interface TokenSource {
    String getValue();
}
