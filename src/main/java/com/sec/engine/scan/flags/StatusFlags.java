/*
 * Wraps an int bit mask and reports, one bit per method, whether each of its low eleven bits is
 * set; hasFlagN tests bit N-1, so hasFlag1 reads value 1 and hasFlag11 reads value 1024.
 */
package com.sec.engine.scan.flags;

// Function: Scan status flag queries

public final class StatusFlags {

    // payload: flag mask
    public final int payload;

    public StatusFlags(int payload) {
        this.payload = payload;
    }

    // Individual bit checks
    public final boolean hasFlag1() { return (payload & 1) != 0; }
    public final boolean hasFlag2() { return (payload & 2) != 0; }
    public final boolean hasFlag3() { return (payload & 4) != 0; }
    public final boolean hasFlag4() { return (payload & 8) != 0; }
    public final boolean hasFlag5() { return (payload & 16) != 0; }
    public final boolean hasFlag6() { return (payload & 32) != 0; }
    public final boolean hasFlag7() { return (payload & 64) != 0; }
    public final boolean hasFlag8() { return (payload & 128) != 0; }
    public final boolean hasFlag9() { return (payload & 256) != 0; }
    public final boolean hasFlag10() { return (payload & 512) != 0; }
    /**
     * Bits above 1024 stay in payload, but no method here reads them.
     */
    public final boolean hasFlag11() { return (payload & 1024) != 0; }
}
