/*
 * Step contract: an id, per-function state, and binding to the shared config and record store.
 */
package com.sec.engine.scan4;

public interface ScanStep
{
    int getId();

    FuncState getState(int id);

    void bindConfig(SdkConfig config);

    void bindStore(ExpRecordStore store);
}
