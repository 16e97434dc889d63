package com.sec.engine.manager.update;

import com.sec.engine.core.AppContext;
import com.sec.engine.data.filter.ConfigUtils;
import com.sec.engine.data.filter.EngineCounter;

/**
 * Factory for the av update strategy, wrapped in an {@link EngineCounter}
 * unless the flag check says otherwise.
 */
public final class UpdateStrategyFactory {

    public static UpdateStrategy create(AppContext context) {
        UpdateStrategy base = DefaultUpdateStrategy.create(context);
        return ConfigUtils.isFlagDisabled() ? base : new EngineCounter(base);
    }
}
