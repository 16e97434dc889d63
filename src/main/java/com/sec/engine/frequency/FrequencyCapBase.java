/*
 * Decides whether the scan step with a given id is disabled by exposure frequency. It reads a day
 * window and a maximum count from the bound SdkConfig, then counts the matching timestamps in the
 * bound ExpRecordStore. Both bindConfig and bindStore must be called first; until then getState
 * returns the freshly created state untouched.
 */
package com.sec.engine.frequency;

import com.sec.engine.scan4.ExpRecordStore;
import com.sec.engine.scan4.FuncState;
import com.sec.engine.scan4.ScanStep;
import com.sec.engine.scan4.SdkConfig;

/**
 * Shared logic for frequency-cap checks against SDK config and the expose store.
 */
public abstract class FrequencyCapBase implements ScanStep {
    public ExpRecordStore store;
    public SdkConfig nextCap;
    public int mask = 0;
    public String key = "a";
    public int type;

    @Override
    public FuncState getState(int id) {
        FuncState result = FuncState.create(id);
        if (nextCap != null && store != null) {
            // With mask 0 this test always passes, so the limits are never checked; types 11
            // through 18 are disabled here with flag 16, and other types pass through.
            if ((nextCap.getEfbfFlag() & mask) == 0) {
                if (type >= 11 && type < 19) {
                    result.disable();
                    result.addFlags(16); // disable by efbf
                }
                return result;
            }

            int[] limits = key.equals("b") ? nextCap.getLimitsB(id) : nextCap.getLimitsA(id);
            // limits[0] is in days, e.g. 7 gives 604800 s. Only stamps strictly before now and no
            // older than the window are counted, so with limits[1] = 3 the third recent stamp
            // disables the step.
            long windowSecs = (long) limits[0] * 86400L;
            int maxExposures = limits[1];

            int count = 0;
            long now = System.currentTimeMillis() / 1000L;
            for (long ts : store.getTimestamps(key, id)) {
                if (ts >= now || ts + windowSecs < now) {
                    continue;
                }
                count++;
                if (count >= maxExposures) {
                    result.disable();
                    if (key.equals("b")) {
                        result.addFlags(1); // disable by b
                    } else {
                        result.addFlags(2); // disable by a
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final int getId() {
        return type;
    }

    @Override
    public final void bindConfig(SdkConfig config) {
        nextCap = config;
    }

    @Override
    public final void bindStore(ExpRecordStore st) {
        store = st;
    }
}
