/*
 * Holds the upload settings that LogUploader and related code read through LogSenderConfig, filled
 * in by the nested builder. The builder works out a base directory and a log URL from the
 * AppContext. create() fills in default names, batch size, throttle and mode. build() copies the
 * builder's fields into a LogParams and creates a LogPolicy from the mode and enabled flag, then
 * applies the context's config to it. The getters return the copied fields, except getSessionId,
 * which builds the header text anew from a LogHeader on each call.
 */
package com.sec.engine.log.upload;

import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.config.ChainedConfig;
import com.sec.engine.log.upload.data.LogHeader;
import com.sec.engine.support.policy.LogPolicy;
import com.sec.engine.support.device.TokenSource;

import java.io.File;

public final class LogParams implements LogSenderConfig {

    public SendThrottle uploadStrategy;
    public String logKeyName;
    public String appName;
    public String logDir;
    public int maxFileCount;
    public Class<?> headerClass;
    public AppContext sdk;
    public LogPolicy encoder;
    public String batchSize;
    public String headerText;
    public String headerTemplate;
    public TokenSource logContext;

    @Override
    public final String getDeviceId() {
        return this.logKeyName;
    }

    @Override
    public final String getAppId() {
        return this.appName;
    }

    @Override
    public final String getChannel() {
        return this.logDir;
    }

    @Override
    public final int getPlatformType() {
        return this.maxFileCount;
    }

    @Override
    public final String getUserId() {
        return this.headerText;
    }

    @Override
    public final String getProcessTag() {
        return this.batchSize;
    }

    @Override
    public final SendThrottle getThrottle() {
        return this.uploadStrategy;
    }

    @Override
    public final String getSessionId() {
        // A configured header class must be a LogHeader subtype and is instantiated fresh on every
        // call. Any other class throws a RuntimeException, while instantiation or access failures
        // are printed and fall through to the default LogHeader below.
        if (null != this.headerClass) {
            try {
                if (LogHeader.class.isAssignableFrom(this.headerClass)) {
                    LogHeader generator = (LogHeader) this.headerClass.newInstance();
                    // encoder must be non-null here; build() always sets it, so a LogParams made
                    // any other way would fail on this call.
                    return generator.buildHeader(this.sdk, this.headerTemplate, this.encoder.getIregionState(), this.encoder.getVregionState(), this.logContext);
                }
                throw new RuntimeException("use wrong log header");
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        LogHeader generator = new LogHeader();
        return generator.buildHeader(this.sdk, this.headerTemplate, this.encoder.getIregionState(), this.encoder.getVregionState(), this.logContext);
    }

    @Override
    public final AppContext getContext() {
        return this.sdk;
    }

    @Override
    public final LogPolicy getControlConfig() {
        return this.encoder;
    }

    /**
     * Mutable staging object: the constructor derives the context-dependent fields, and the public
     * setters and fields may be changed before build() copies them.
     */
    public static final class LogParamsBuilder {

        public final String baseDir;
        public final AppContext sdk;
        public final String logKey;
        public String channelUrl;
        public String profileLogName;
        public String exceptionLogName;
        public int mode = 3;
        public int enabledFlag;
        public String packageFilter;
        public int batchSize;
        public SendThrottle uploadStrategy;
        public Class<?> headerClass;
        public TokenSource logContext;

        /**
         * Rejects a null context with a NullPointerException, unlike create(), which returns null
         * instead.
         */
        public LogParamsBuilder(AppContext sdk) {
            if (sdk == null) {
                throw new NullPointerException("sdkModule == null");
            } else {
                this.sdk = sdk;
                // The base directory is the context's base dir joined with its module name, made
                // absolute.
                this.baseDir = new File(this.sdk.getBaseDir(), this.sdk.getModuleName()).getAbsolutePath();
                this.logKey = this.sdk.getChannel();
                ChainedConfig store = this.sdk.getConfig();
                SendConfigReader config = new SendConfigReader(store);
                String logUrl = config.getLogUrl();
                String prefix;
                // A null or empty configured URL leaves channelUrl null. That value becomes
                // getUserId and then LogUploader's log key, so UploadTask skips uploading. With
                // URL "u", channel "c" and package "p", the result is "u?channel=c&pkg=p". A null
                // channel or package name becomes an empty string, and the values are appended
                // without encoding.
                if (TextUtils.isEmpty(logUrl)) {
                    prefix = null;
                } else {
                    String channel = this.sdk.getChannel();
                    String channelValue = channel == null ? "" : channel;
                    String packageName = this.sdk.getContext().getPackageName();
                    String packageValue = packageName == null ? "" : packageName;
                    StringBuilder sb = new StringBuilder();
                    sb.append(logUrl);
                    sb.append("?channel=");
                    sb.append(channelValue);
                    sb.append("&pkg=");
                    sb.append(packageValue);
                    prefix = sb.toString();
                }

                this.channelUrl = prefix;

            }
        }

        /**
         * Fills the defaults a typical caller needs: the two log names, package filter, batch size
         * 100, a DailyTrafficLimiter throttle and mode 3.
         */
        public static LogParamsBuilder create(AppContext sdk) {
            if (sdk == null) {
                return null;
            } else {
                LogParamsBuilder builder = new LogParamsBuilder(sdk);
                builder.profileLogName = "PROFILE_SEC_LOG";
                builder.exceptionLogName = "EXCEPTION_SEC_LOG";
                builder.packageFilter = "com.sec.engine";
                builder.batchSize = 100;
                builder.uploadStrategy = new DailyTrafficLimiter(sdk);
                builder.mode = 3;
                return builder;
            }

        }

        /**
         * enabledFlag is 0 unless this is called; it is passed to the LogPolicy constructor in
         * build().
         */
        public final LogParamsBuilder withEnabledFlag() {
            this.enabledFlag = 1;
            return this;
        }

        /**
         * Field mapping as coded: exceptionLogName to getDeviceId, profileLogName to getAppId,
         * baseDir to getChannel, batchSize to getPlatformType, packageFilter to getProcessTag,
         * channelUrl to getUserId, and the context channel (logKey) to the header template.
         */
        public final LogParams build() {
            LogParams params = new LogParams();
            params.logKeyName = this.exceptionLogName;
            params.appName = this.profileLogName;
            params.logDir = this.baseDir;
            params.maxFileCount = this.batchSize;
            params.uploadStrategy = this.uploadStrategy;
            params.batchSize = this.packageFilter;
            params.headerText = this.channelUrl;
            params.headerTemplate = this.logKey;
            params.headerClass = this.headerClass;
            params.sdk = this.sdk;
            // Each build() creates its own LogPolicy, so LogParams built from the same builder do
            // not share policy state.
            params.encoder = new LogPolicy(this.mode, this.enabledFlag);
            params.encoder.applyConfig(this.sdk.getConfig());
            params.logContext = this.logContext;
            return params;
        }


        /**
         * Resets the mode to 3, which is also the initial value and the value create() sets.
         */
        public final LogParamsBuilder useDefaultMode() {

            this.mode = 3;
            return this;
        }

        /**
         * The class is not checked here; getSessionId throws at call time if it is not a LogHeader
         * subtype.
         */
        public final LogParamsBuilder withHeaderClass(Class<?> headerClass) {
            this.headerClass = headerClass;
            return this;
        }
    }
}
