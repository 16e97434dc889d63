/*
 * Frequency cap fixed to mask 0x10, type 1000 and key "b". Its getState differs from the base in
 * three ways: a clear mask bit returns the state untouched whatever the type, limits always come
 * from getLimitsB, and counting stops at the first hit, so flag 1 is added once.
 */
package com.sec.engine.frequency;

import com.sec.engine.scan4.FuncState;

import java.util.List;

public final class WindowedFrequencyCap extends FrequencyCap {

    /**
     * Always uses key "b".
     */
    public WindowedFrequencyCap() {
        super(0x10, 1000, "b");
    }

    @Override
    public final FuncState getState(int id) {
        FuncState result = FuncState.create(id);
        if (nextCap != null && store != null) {
            if ((nextCap.getEfbfFlag() & mask) == 0) {
                return result;
            }

            int[] limits = nextCap.getLimitsB(id);
            List<Long> stamps = store.getTimestamps(key, id);
            int count = 0;
            long windowSecs = (long) limits[0] * 86400L;
            int maxExposures = limits[1];
            long now = System.currentTimeMillis() / 1000L;

            for (long ts : stamps) {
                if (ts >= now) {
                    continue;
                }
                if (ts + windowSecs < now) {
                    continue;
                }
                count++;
                if (count >= maxExposures) {
                    result.disable();
                    result.addFlags(1); // disable by b
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Lists the store's keys recorded under "b"; bindStore must have been called, because a null
     * store throws here.
     */
    public final List<Integer> getValues() {
        return store.getKeys(key);
    }
}
