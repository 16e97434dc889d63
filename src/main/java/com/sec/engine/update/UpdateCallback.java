/*
 * Receives update stage changes, progress percentages and a final result code.
 */
package com.sec.engine.update;

public abstract class UpdateCallback {

    public abstract void notifyStage(int stage);

    public abstract void notifyProgress(int percentage);

    public abstract void notifyDone(int result);
}
