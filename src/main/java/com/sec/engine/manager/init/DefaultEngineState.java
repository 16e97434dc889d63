/*
 * Engine state that is marked ready as soon as it is constructed.
 */
package com.sec.engine.manager.init;

public final class DefaultEngineState extends EngineState {
    public DefaultEngineState() {
        this.markReady();
    }
}
