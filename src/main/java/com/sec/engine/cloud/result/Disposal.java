package com.sec.engine.cloud.result;

/**
 * A single disposal action parsed from a "type:count" entry.
 */
public final class Disposal {

    public int disposalType;
    public int disposalCount;

    public final void setDisposalType(int type) {
        this.disposalType = type;
    }

    public final void setDisposalCount(int count) {
        this.disposalCount = count;
    }
}
