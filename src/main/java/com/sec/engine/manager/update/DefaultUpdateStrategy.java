/*
 * Strategy with id 2: it records every update result with UpdateChecker, and after a successful
 * total update it stores the log info as last_total_update and clears the need_update_total flag
 * that AvEngine.init sets. It picks the total mode whenever UpdateChecker reports one is needed,
 * and otherwise the incremental mode.
 */
package com.sec.engine.manager.update;

import com.sec.engine.core.AppContext;
import com.sec.engine.manager.update.UpdateStrategy.UpdateMode;

/**
 * Default implementation of strategy for av module.
 */
public final class DefaultUpdateStrategy extends UpdateStrategy {

    public final AppContext host;

    public DefaultUpdateStrategy(AppContext host) {
        this.host = host;
    }

    @Override
    public final int getStrategyId() {
        return 2;
    }

    @Override
    public final void onUpdateResult(int result, String logInfo, UpdateMode mode) {
        UpdateChecker.recordUpdateResult(result);
        if (result == 1 && mode == UpdateMode.TOTAL) {
            this.host.getPrefs().putString("last_total_update", logInfo);
            this.host.getPrefs().putBoolean("need_update_total", false);
        }
    }

    @Override
    public final UpdateMode detectMode() {
        if (UpdateChecker.needsTotalUpdate()) {
            return UpdateMode.TOTAL;
        }
        return UpdateMode.INCREMENT;
    }

    public static UpdateStrategy create(AppContext host) {
        return new DefaultUpdateStrategy(host);
    }

    /**
     * Unlike create, builds the strategy through UpdateStrategyFactory; AvUpdateTask and
     * UpdateListenerRegistry use this path.
     */
    public static UpdateStrategy createWrapped(AppContext host) {
        return UpdateStrategyFactory.create(host);
    }
}
