package com.sec.engine;

import android.content.Context;

import com.sec.engine.security.SdkConfig;

public final class SecSdkConfig extends SdkConfig {
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_CHINESE = "zh";

    public SecSdkConfig(Context context, byte marker) {
        this(context);
    }

    public static int setLogDebugFlag(SecSdkConfig config, int logDebug) {
        config.logDebugState = logDebug;
        return logDebug;
    }

    public SecSdkConfig(Context context) {
        super(context);
    }

    public static String setLanguageCode(SecSdkConfig config, String language) {
        config.language = language;
        return language;
    }

    public static boolean setNetworkFlag(SecSdkConfig config, boolean networkEnabled) {
        config.networkEnabled = networkEnabled;
        return networkEnabled;
    }

    public static class Builder {
        public final SecSdkConfig mConfig;

        public Builder(Context context) {
            this.mConfig = new SecSdkConfig(context, (byte) 0);
        }

        public SecSdkConfig build() {
            return this.mConfig;
        }

        //设置语言信息
        public Builder setLanguage(String languageCode) {
            SecSdkConfig.setLanguageCode(this.mConfig, languageCode);
            return this;
        }

        //配置日志开关
        public Builder setLogDebug(boolean enabled) {
            SecSdkConfig.setLogDebugFlag(this.mConfig, enabled ? 1 : 0);
            return this;
        }

        //设置allowed NetInfo 许可
        public Builder setNetworkEnabled(boolean enabled) {
            SecSdkConfig.setNetworkFlag(this.mConfig, enabled);
            return this;
        }
    }
}
