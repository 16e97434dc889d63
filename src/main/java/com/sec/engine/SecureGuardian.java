package com.sec.engine;

import com.sec.engine.core.SdkGlobals;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.scan.SecAntivirusEngineImpl;
import com.sec.engine.security.OperationResult;

public final class SecureGuardian {
    public static SecAntivirusEngine getAvEngine() {
        return SecAntivirusEngineImpl.getInstance();
    }

    public static String getLanguage() {
        return SdkSettings.getSdkVersion();
    }

    public static String getSdkVersion() {
        SecAntivirusEngineImpl.getInstance();
        //SDK的版本信息
        return SdkGlobals.getSessionId();
    }

    public static int init(SecSdkConfig config) {
        SecAntivirusEngineImpl.getInstance();
        //sdk的初始化
        OperationResult result = SecAntivirusEngineImpl.initEngine(config);
        if (result == null) {
            return Result.FAILED;
        }
        return result.getCode();
    }

    public static boolean isNetworkEnabled() {
        return SdkSettings.isEnabled();
    }

    public static final class Result {
        public static final int SUCCEED = 0;
        public static final int FAILED = -1;
        public static final int REPEATED = 1;
        public static final int FAILED_AUTHENTICATION = -2;
        public static final int FAILED_EXECUTION_PENDING = -3;
        public static final int FAILED_NETWORK_DISABLE = -4;
        public static final int FAILED_UNINITIALIZED = -5;
        public static final int FAILED_INVALID_PARAMS = -6;

        public static boolean isSucceed(int result) {
            return result >= 0;
        }
    }
}
