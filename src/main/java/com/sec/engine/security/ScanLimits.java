/*
 * Mutable set of thirteen long limits for AVLA.applyScanLimits: three scan limits, four DEX
 * limits, two OpcDEX limits, one Maple limit and three Ex limits, and every setter returns this so
 * calls can be chained. Fields start at 0, not -1, so a fresh object counts as fully set, and
 * applyScanLimits sends 0 to every group unless a caller stores the unset marker -1.
 */
package com.sec.engine.security;

public final class ScanLimits {
    /**
     * The values are long, but applyScanLimits casts each one to int, so only the low 32 bits
     * reach the engine; 4294967295L, for example, arrives as -1 and marks its group unset.
     */
    public long dexScanA;
    public long dexScanB;
    public long dexScanC;
    public long dexScanD;
    public long mapleScanLimit;
    public long opcDexScanA;
    public long opcDexScanB;
    /**
     * scanLimitA to C form one all-or-nothing group, as do the four DEX, the two OpcDEX and the
     * three Ex fields: a single -1 keeps its whole group from being sent.
     */
    public long scanLimitA;
    public long scanLimitB;
    public long scanLimitC;
    public long scanLimitExA;
    public long scanLimitExB;
    public long scanLimitExC;

    public final long getDexScanA() {
        return dexScanA;
    }

    public final long getDexScanB() {
        return dexScanB;
    }

    public final long getDexScanC() {
        return dexScanC;
    }

    public final long getDexScanD() {
        return dexScanD;
    }

    public final long getMapleScanLimit() {
        return mapleScanLimit;
    }

    public final long getOpcDexScanA() {
        return opcDexScanA;
    }

    public final long getOpcDexScanB() {
        return opcDexScanB;
    }

    public final long getScanLimitA() {
        return scanLimitA;
    }

    public final long getScanLimitB() {
        return scanLimitB;
    }

    public final long getScanLimitC() {
        return scanLimitC;
    }

    public final long getScanLimitExA() {
        return scanLimitExA;
    }

    public final long getScanLimitExB() {
        return scanLimitExB;
    }

    public final long getScanLimitExC() {
        return scanLimitExC;
    }

    public final ScanLimits setDexScanA(long dexScanA) {
        this.dexScanA = dexScanA;
        return this;
    }

    public final ScanLimits setDexScanB(long dexScanB) {
        this.dexScanB = dexScanB;
        return this;
    }

    public final ScanLimits setDexScanC(long dexScanC) {
        this.dexScanC = dexScanC;
        return this;
    }

    public final ScanLimits setDexScanD(long dexScanD) {
        this.dexScanD = dexScanD;
        return this;
    }

    public final ScanLimits setMapleScanLimit(long mapleScanLimit) {
        this.mapleScanLimit = mapleScanLimit;
        return this;
    }

    public final ScanLimits setOpcDexScanA(long opcDexScanA) {
        this.opcDexScanA = opcDexScanA;
        return this;
    }

    public final ScanLimits setOpcDexScanB(long opcDexScanB) {
        this.opcDexScanB = opcDexScanB;
        return this;
    }

    public final ScanLimits setScanLimitA(long scanLimitA) {
        this.scanLimitA = scanLimitA;
        return this;
    }

    public final ScanLimits setScanLimitB(long scanLimitB) {
        this.scanLimitB = scanLimitB;
        return this;
    }

    public final ScanLimits setScanLimitC(long scanLimitC) {
        this.scanLimitC = scanLimitC;
        return this;
    }

    public final ScanLimits setScanLimitExA(long scanLimitExA) {
        this.scanLimitExA = scanLimitExA;
        return this;
    }

    public final ScanLimits setScanLimitExB(long scanLimitExB) {
        this.scanLimitExB = scanLimitExB;
        return this;
    }

    public final ScanLimits setScanLimitExC(long scanLimitExC) {
        this.scanLimitExC = scanLimitExC;
        return this;
    }
}
