package com.sec.engine.log.upload.data;

import com.sec.engine.core.AppContext;
import com.sec.engine.support.device.TokenSource;

/**
 * The first line of an uploaded log: SDK version, channel, the module's version info (set by
 * {@link #applyConfig}, e.g. the engine config version), extra info, region states and the token.
 */
public class LogHeader {
    public String versionInfo = "";
    public String extraInfo = "";

    public void applyConfig(AppContext module) {
    }

    public final void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public final void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public final String buildHeader(AppContext module, String channel, int iregion, int vregion, TokenSource token) {
        applyConfig(module);
        return "#H;" + module.getSdkVersion() + ";" + channel + ";" + versionInfo + ";" + extraInfo + ";" + iregion
                + ";" + vregion + ";" + (token == null ? "" : token.getValue());
    }
}
