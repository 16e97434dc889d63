/*
 * Maps a type code onto one bit of an int mask and reports whether that bit is set.
 */
package com.sec.engine.scan.flags;

// Function: Type flag queries

public final class TypeFlags {

    public final int mask;

    public TypeFlags(int mask) {
        this.mask = mask;
    }

    // Check type flag compatibility
    public final boolean hasTypeFlag(int flag) {
        // Codes 3 and 10 share bit 2; e.g. mask 10 (bits 8 and 2) gives true for 2, 3 and 10, and
        // false for 4, 5 and any other code.
        switch (flag) {
            case 2:
                return (mask & 8) != 0;
            case 3:
            case 10:
                return (mask & 2) != 0;
            case 4:
                return (mask & 1) != 0;
            case 5:
                return (mask & 4) != 0;
            default:
                return false;
        }
    }
}
