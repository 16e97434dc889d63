/*
 * Base for update policies: notifyResult maps the mode string, lets the subclass handle the
 * result, then reports it through UpdateNotifier with the last detected mode as the previous one.
 * refreshMode asks the subclass for the mode and saves it in currentMode, which is static and so
 * shared by every strategy instance.
 */
package com.sec.engine.manager.update;

/**
 * Decision policy for update strategy.
 */
public abstract class UpdateStrategy {

    public static UpdateMode currentMode = UpdateMode.INCREMENT;

    public final void notifyResult(int result, String logInfo, String mode) {
        // Only the exact lowercase string total selects TOTAL; TOTAL in capitals, null or anything
        // else means INCREMENT.
        UpdateMode updateMode = "total".equals(mode) ? UpdateMode.TOTAL : UpdateMode.INCREMENT;
        this.onUpdateResult(result, logInfo, updateMode);
        // currentMode holds what the last refreshMode call stored, or INCREMENT if none has run.
        UpdateNotifier.dispatch(this, currentMode, result, logInfo, updateMode);
    }

    public final UpdateMode refreshMode() {
        currentMode = this.detectMode();
        return currentMode;
    }

    public static void logMode(UpdateMode from, int result, String logInfo, UpdateMode to) {
        // toString throws if either mode is null, which stops dispatch before EventReporter runs.
        from.toString();
        to.toString();
    }

    public abstract int getStrategyId();
    public abstract void onUpdateResult(int result, String logInfo, UpdateMode mode);
    public abstract UpdateMode detectMode();

    public enum UpdateMode {
        TOTAL,
        INCREMENT
    }
}
