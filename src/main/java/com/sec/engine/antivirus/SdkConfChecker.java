/*
 * Checks whether sdk.conf must be updated by comparing its recorded version with a target version,
 * queuing its path and returning false when so.
 */
package com.sec.engine.antivirus;

import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.data.UnzipConfig;
import com.sec.engine.util.StringUtil;

import java.util.List;
import java.util.Map;

public final class SdkConfChecker extends BaseChecker {

    @Override
    public final boolean execute(AppContext secContext, Map<String, String> sdkVersions, UnzipConfig config, List<String> needUpdates) {
        String str = null;
        Map<String, String> targetSdkVer = config.getExtraMap();
        String sdkConfSdkVer = sdkVersions.get("sdk.conf");
        if (!TextUtils.isEmpty(sdkConfSdkVer)) {
            // The unzip config's extra map wins; the context's conf.version is used only when that
            // map is null or empty.
            if (targetSdkVer == null || targetSdkVer.isEmpty()) {
                str = (String) secContext.getConfig().get("conf.version");
            } else {
                str = targetSdkVer.get("conf");
            }
            // An empty target means no update; equal versions, or any compareVersions result of
            // zero or less, queue the path.
            if (!TextUtils.isEmpty(str) && StringUtil.compareVersions(sdkConfSdkVer, str) <= 0) {
                needUpdates.add("sdk_conf/sdk.conf");
                return false;
            }
        }
        return true;
    }

    @Override
    public final int getFlag() {
        return 4;
    }
}
