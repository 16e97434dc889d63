/*
 * Returns ConfigUtils.applyProbe's flag, or 0 whenever ConfigUtils reports the flag disabled, so
 * callers can always OR the result.
 */
package com.sec.engine.helper;

import com.sec.engine.core.AppContext;
import com.sec.engine.data.filter.ConfigUtils;

public final class GrayUserChecker {
    
    public static int getGrayUserFlag(AppContext appContext){
        if (ConfigUtils.isFlagDisabled()) {
            return 0;
        } else {
            return ConfigUtils.applyProbe(appContext);
        }
    }
    
}
