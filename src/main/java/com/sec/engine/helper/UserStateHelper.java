/*
 * Computes a user flag from a three-element JSON array in the app config and merges it with
 * GrayUserChecker's flag into SdkSettings. setGrayUserFlag reads key "sdk.gsr" through
 * applyUserState. applyUserState checks the bounds against a hash range and asks AVLA to compute a
 * value from the stored random id. It returns 0 when the config, the array shape or the bounds are
 * unusable.
 */
package com.sec.engine.helper;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkContext;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.security.AVLA;
import com.sec.engine.util.Logger;
import com.sec.engine.identity.RandomIdStore;

import org.json.JSONArray;

public final class UserStateHelper {

    
    public static void setGrayUserFlag(AppContext configForModelId) {
        int initByConf = applyUserState(configForModelId, "sdk.gsr");
        
        
        int grayUserFlag = GrayUserChecker.getGrayUserFlag(configForModelId);
        Logger.logDebugf("UserStateHelper", "setGrayUserFlag byConf: %d, byCloud: %d", initByConf, grayUserFlag);
        // OR keeps the bits from both sources, so a 0 from either one leaves the other's bits
        // intact.
        SdkSettings.addFlags(initByConf | grayUserFlag);
    }
    
    public static int applyUserState(AppContext config, String key) {
        int result = 0;
        if (config != null && config.getConfig() != null) {
            Object object = config.getConfig().get(key);
            SdkContext sdkContext = config.getContext();
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                // expected layout: [lower bound, upper bound, hash range]
                int lowerBound = 0;
                int upperBound = 0;
                int hashRange = 0;

                // Any other length leaves all three values at 0, which fails the lowerBound <
                // upperBound check below, so the result stays 0.
                if (jsonArray.length() == 3) {
                    lowerBound = jsonArray.optInt(0, 0);
                    upperBound = jsonArray.optInt(1, 0);
                    hashRange = jsonArray.optInt(2, 0);
                }
                if (hashRange > 0) {
                    int setUserHashMapRet = AVLA.getInstance().suhms(hashRange);
                    Logger.logDebugf("UserStateHelper", "setUserHashMapRet:%d", setUserHashMapRet);
                    // Any return other than 1 means AVLA did not accept the configured range, so
                    // the bound check uses 10000 instead.
                    if (setUserHashMapRet != 1) {
                        hashRange = 10000;
                    }
                } else {
                    hashRange = 10000;
                }

                // For example, [100, 500, 0] gets hashRange 10000 and passes, while [0, 20000, 0]
                // fails because 20000 exceeds 10000.
                if (lowerBound >= 0 && lowerBound < upperBound && upperBound <= hashRange) {
                    String uid = RandomIdStore.getOrCreateId(sdkContext);
                    result = AVLA.getInstance().gufbyud(uid, uid.length(), lowerBound, upperBound);
                }

            } 
        } 
        return result;
    }
}
