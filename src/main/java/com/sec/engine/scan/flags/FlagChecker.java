package com.sec.engine.scan.flags;

// Function: Flag compatibility checking logic

public final class FlagChecker {

    // payload: flag mask
    public final int payload;

    public FlagChecker(int payload) {
        this.payload = payload;
    }

    // Flag 0 matches only an empty mask; other flags test their own bit
    public final boolean isFlagSet(int flag) {
        switch (flag) {
            case 0:
                return payload == 0;
            case 1:
                return (payload & 1) != 0;
            case 2:
                return (payload & 2) != 0;
            case 4:
                return (payload & 4) != 0;
            case 8:
                return (payload & 8) != 0;
            case 16:
                return (payload & 16) != 0;
            default:
                return false;
        }
    }
}
