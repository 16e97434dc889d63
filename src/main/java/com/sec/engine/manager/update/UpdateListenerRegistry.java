/*
 * Collects listeners without nulls or duplicates and holds the strategy built by
 * UpdateStrategyFactory for the same context; AvEngine.registerUpdateListener feeds it the
 * engine's listener.
 */
package com.sec.engine.manager.update;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the update listeners and the update strategy of the av module.
 */

public final class UpdateListenerRegistry {

    public final List<SdkListener> listeners = new CopyOnWriteArrayList<>();
    public final UpdateStrategy strategy;

    public UpdateListenerRegistry(AppContext context) {
        this.strategy = DefaultUpdateStrategy.createWrapped(context);
    }

    public final void addListener(SdkListener listener) {
        // contains uses equals, so equal listeners are kept once.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final UpdateStrategy getStrategy() {
        return this.strategy;
    }
}
