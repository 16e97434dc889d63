/*
 * UpdateStrategy decorator that forces a TOTAL update when CacheManager's settings are enabled.
 * Otherwise it defers to the wrapped strategy, or returns INCREMENT when there is none. The
 * strategy id starts as the delegate's id and becomes the settings mask once detectMode chooses
 * TOTAL. onUpdateResult flushes when a TOTAL update chosen here reports mode 1, then forwards the
 * result to the delegate.
 */
package com.sec.engine.data.filter;

import com.sec.engine.cache4.CacheManager;
import com.sec.engine.config2.Toggle;
import com.sec.engine.manager.update.UpdateStrategy;

public final class EngineCounter extends UpdateStrategy {
	public final UpdateStrategy delegate;
	public final CacheManager engine;

	public int count;
	public boolean usingTotal;

	public EngineCounter(UpdateStrategy delegate) {
		this.delegate = delegate;
		// The engine is captured once here; detectMode dereferences it, so a CacheManager instance
		// must exist by then.
		engine = CacheManager.getInstance();
		count = (this.delegate != null) ? this.delegate.getStrategyId() : 0;
	}

	@Override
	public final int getStrategyId() {
		return count;
	}

	@Override
	public final UpdateMode detectMode() {
		Toggle toggle = engine.getSettings();

		if (toggle != null && toggle.isEnabled()) {
			// Once set, this stays true for the life of the object.
			usingTotal = true;
			count = ConfigUtils.maskFor(toggle);

			return UpdateStrategy.UpdateMode.TOTAL;
		}

		return delegate != null ? delegate.detectMode() : UpdateMode.INCREMENT;
	}

	@Override
	public final void onUpdateResult(int mode, String updateId, UpdateMode updateMode) {
		if (usingTotal && mode == 1 && updateMode == UpdateMode.TOTAL) {
			engine.getFlusher().flush();
		}

		if (delegate != null) {
			delegate.onUpdateResult(mode, updateId, updateMode);
		}
	}
}
