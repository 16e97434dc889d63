package com.sec.engine.manager.init;

/**
 * Holds the engine's state value.
 */

public class EngineState {

    public int state;

    public final void markReady() {
        this.state = 2;
    }
}
