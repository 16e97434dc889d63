/*
 * Runs on the listener's worker thread and writes the owning SdkConfig's current live config to
 * its file through SdkConfig's static accessors.
 */
package com.sec.engine.scan4;

import com.sec.engine.config.ChainedConfig;

public final class ConfigRunnable implements Runnable
{
	public final ConfigListener listener;

	public ConfigRunnable(ConfigListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		SdkConfig config = listener.owner;

		ChainedConfig source = SdkConfig.getSource(config);

		SdkConfig.persistSource(config, source);
	}
}
