/*
 * Supplies the identifiers, context, log policy and send throttle that the sender and its uploader
 * need.
 */
package com.sec.engine.log.upload;

import com.sec.engine.core.AppContext;
import com.sec.engine.support.policy.LogPolicy;

public interface LogSenderConfig {
    String getAppId();

    String getChannel();

    String getProcessTag();

    String getDeviceId();

    String getUserId();

    String getSessionId();

    int getPlatformType();

    AppContext getContext();

    LogPolicy getControlConfig();

    SendThrottle getThrottle();
}
