/*
 * Reacts to an SdkCallback notification by starting a named worker thread that runs ConfigRunnable
 * for the owning SdkConfig, with a CrashLogHook built from the device id.
 */
package com.sec.engine.scan4;

import com.sec.engine.core.SdkCallback;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.thread.crash.CrashLogHook;

public final class ConfigListener implements SdkCallback
{
	public final SdkConfig owner;

	public ConfigListener(SdkConfig owner)
	{
		this.owner = owner;
	}

	@Override
	public final void invoke()
	{
		ThreadUtils.start2("thread1000", new ConfigRunnable(this), new CrashLogHook(SdkGlobals.getDeviceId()));
	}
}
