/*
 * AvScanModule variant whose scan type and enabled state come from the Toggle that ConfigStore has
 * cached. initEngine sets scanType through ConfigUtils.maskFor and returns the Toggle's enabled
 * flag, or false when nothing is cached. isBlocked and onInitDone call the superclass first and
 * then the optional filter hook, which this constructor leaves null. A positive detector result
 * flushes the CacheManager's flusher.
 */
package com.sec.engine.data.filter;

import com.sec.engine.antivirus.AvScanModule;
import com.sec.engine.antivirus.InitHook;
import com.sec.engine.core.SdkModule;
import com.sec.engine.cache4.CacheManager;
import com.sec.engine.config2.Toggle;
import com.sec.engine.cache.store.ConfigStore;
import com.sec.engine.manager.AvEngine;

public final class ChainedFilter extends AvScanModule {
	public final InitHook filter;

	public ChainedFilter() {
		scanType = 0;
		filter = null;
	}

	@Override
	public final boolean isBlocked(final SdkModule context) {
		boolean configResult = super.isBlocked(context);
		// With a hook, both checks must be true; both are evaluated before the non-short-circuit &
		// combines them.
		return filter != null ? filter.isBlocked(context) & configResult : configResult;
	}

	@Override
	public final boolean initEngine(final SdkModule context) {
		Toggle settings = ConfigStore.getInstance(context).getCachedSettings();
		boolean enabled = false;

		// Reset first, so a mask from an earlier call is not kept when no settings are cached.
		scanType = 0;

		if (settings != null) {
			scanType = ConfigUtils.maskFor(settings);
			enabled = settings.isEnabled();
		}

		return enabled;
	}

	@Override
	public final void onInitDone(final SdkModule context) {
		super.onInitDone(context);

		if (filter != null) {
			filter.onInitDone(context);
		}
	}

	@Override
	public final void onDetectorReady(final AvEngine context, final boolean result) {
		if (result) {
			final CacheManager engine = CacheManager.getOrCreate(context);
			// The flush is skipped when getOrCreate returns no CacheManager.
			if (engine == null) {
				return;
			}

			engine.getFlusher().flush();
		}
	}
}
