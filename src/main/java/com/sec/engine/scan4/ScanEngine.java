/*
 * Holds an ordered list of ScanStep objects sharing one SdkConfig and ExpRecordStore, reached
 * through getInstance. init builds the config, store and four built-in frequency caps; start must
 * follow, attaching the live config, purging expired records and binding the caller's extra steps.
 * shouldRun and collectFlags read states through ScanUtils, may report them, and pass them to
 * saveState.
 */
package com.sec.engine.scan4;

import android.util.SparseIntArray;

import com.sec.engine.core.AppContext;
import com.sec.engine.frequency.FrequencyCap;
import com.sec.engine.frequency.FrequencyCapBase;
import com.sec.engine.frequency.WindowedFrequencyCap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class ScanEngine
{
    /**
     * Index order matters: the four caps from init sit at indices 0 to 3, and buildFlagArray casts
     * index 3 to WindowedFrequencyCap.
     */
    public final List<ScanStep> steps;
    public SdkConfig config;
    public ExpRecordStore expStore;

    public static final class ScanEngineHolder
    {
        public static final ScanEngine INSTANCE = new ScanEngine();


        public static ScanEngine getInstance()
        {
            return INSTANCE;
        }

    }

    public static ScanEngine getInstance()
    {
        return ScanEngineHolder.getInstance();
    }

    /**
     * Must run once before start; a second call would append four more steps ahead of any added by
     * start.
     */
    public final void init(AppContext context)
    {
        config = new SdkConfig(context);
        expStore = new ExpRecordStore(context);
        FrequencyCapBase step = new FrequencyCap(2);
        // all the frequency caps need the config and store
        step.bindConfig(config);
        step.bindStore(expStore);
        steps.add(step);

        step = new FrequencyCap(1, 11);
        step.bindConfig(config);
        step.bindStore(expStore);
        steps.add(step);

        step = new FrequencyCap(4, 13);
        step.bindConfig(config);
        step.bindStore(expStore);
        steps.add(step);

        step = new WindowedFrequencyCap();
        step.bindConfig(config);
        step.bindStore(expStore);
        steps.add(step);
    }

    public final void start(AppContext context, List<ScanStep> transformerList)
    {
        // config.init attaches the live config, registers a change listener and writes the file
        // copy before the purge reads limits from it.
        config.init(context);

        expStore.purgeExpired(config);

        steps.addAll(transformerList);

        // the first four steps were already bound in init
        for (int i = 4, count = steps.size(); i < count; ++i)
        {
            ScanStep step = steps.get(i);
            step.bindConfig(config);
            step.bindStore(expStore);
        }
    }

    public final ScanStep findStep(int funcId)
    {
        for (ScanStep step : steps)
        {
            if (step.getId() == funcId)
            {
                return step;
            }
        }

        return null;
    }

    public final boolean recordTimestamp(String groupKey, int funcId, long timestamp) throws JSONException
    {
        return expStore.addTimestamp(groupKey, funcId, timestamp);
    }

    /**
     * An enabled state is saved and true returned. For a disabled one, flags that no longer apply
     * are cleared; if none remain the function is saved as enabled and true returned, otherwise
     * the state is saved, possibly reported, and false returned.
     */
    public final boolean shouldRun(int funcId)
    {
        FuncState state = ScanUtils.getFuncState(this, funcId);

        if (state.isEnabled())
        {
            saveState(funcId, state);
        }
        else
        {
            // 12 covers two bits, so hasFlag matches either and clearFlags removes both when
            // FeatureSupport rejects funcId.
            if (state.hasFlag(12))
            {
                if (!FeatureSupport.isSupported(funcId))
                {
                    state.clearFlags(12);
                }
            }

            // Bit 2 is kept only while function 14 is also disabled; function 14 itself is
            // excluded, since it would be checked against itself.
            if (state.hasFlag(2) && funcId != 14)
            {
                FuncState state2 = ScanUtils.getFuncState(this, 14);
                saveState(14, state2);
                if (!state2.isEnabled())
                {
                    state.clearFlags(2);
                }
            }

            // Example: flags 2 with function 14 enabled drop to 0 here, so the function counts as
            // runnable even though its state was disabled.
            if (state.getFlags() == 0)
            {
                saveState(funcId, true, 0);
                return true;
            }

            saveState(funcId, state);
            if (!state.isEnabled() && state.getFlags() != 0 && isEngineEnabled())
            {
                ScanUtils.reportState(funcId, 2, state.getFlags());
            }

        }

        return state.isEnabled();
    }

    /**
     * Starts from the windowed cap's disabled states, filtered by config; then, only while
     * function 13 is enabled, strips bit 1 from each entry when function 15 is disabled, reports
     * the nonzero entries and removes the ones that became 0.
     */
    public final SparseIntArray collectFlags()
    {
        SparseIntArray flags = ScanUtils.filterFlagArray(this);
        FuncState state = ScanUtils.getFuncState(this, 15);
        saveState(15, state);

        boolean enabled = state.isEnabled();
        int i = 0;

        List<Integer> keysToRemove = new ArrayList<>();

        int size = flags.size();
        if (size > 0 && isEngineEnabled())
        {
            while (i < size)
            {
                int key = flags.keyAt(i);
                int value = flags.get(key);

                if (!enabled && (value & 1) != 0)
                {
                    value = value & ~1;
                }

                if (value == 0)
                {
                    keysToRemove.add(key);
                }
                else
                {
                    flags.put(key, value);
                    ScanUtils.reportState(key, 1, value);
                }

                ++i;
            }
        }

        // Deletion waits until the loop ends because removing keys from a SparseIntArray shifts
        // the positions keyAt reads.
        if (!keysToRemove.isEmpty())
        {
            for (int keyToRemove : keysToRemove)
            {
                flags.delete(keyToRemove);
            }
        }
        return flags;
    }

    private boolean isEngineEnabled()
    {
        return ScanUtils.getFuncState(this, 13).isEnabled();
    }

    public static FuncState getState(ScanEngine engine, int funcId)
    {
        ScanStep step = engine.findStep(funcId);
        // A funcId that no step claims gets a fresh enabled FuncState with no flags.
        return step == null ? FuncState.create(funcId) : step.getState(funcId);
    }

    public static void saveState(int funcId, FuncState state)
    {
        saveState(funcId, state.isEnabled(), state.getFlags());
    }

    public static void saveState(int funcId, boolean isEnabled, int curFlags)
    {
    }

    public static SparseIntArray buildFlagArray(ScanEngine engine)
    {
        SparseIntArray flags = new SparseIntArray();
        // Relies on init having put the WindowedFrequencyCap at index 3; called before init, get
        // throws IndexOutOfBoundsException.
        WindowedFrequencyCap step = (WindowedFrequencyCap) engine.steps.get(3);
        for (int id : step.getValues())
        {
            FuncState state = step.getState(id);
            if (!state.isEnabled())
            {
                flags.put(id, state.getFlags());
            }
        }

        return flags;
    }

    public ScanEngine()
    {
        super();
        steps = new ArrayList<>();
    }
}
