/*
 * Adds config filtering on top of ScanEngine's raw state lookups, and forwards state reports to
 * FeedbackReporter.
 */
package com.sec.engine.scan4;

import android.util.SparseIntArray;

import com.sec.engine.data.filter.ConfigUtils;
import com.sec.engine.report.FeedbackReporter;

public final class ScanUtils
{

    public static SparseIntArray filterFlagArray(ScanEngine scanEngine)
    {
        SparseIntArray array = ScanEngine.buildFlagArray(scanEngine);

        if (ConfigUtils.isFlagDisabled())
        {
            return array;
        }

        return ConfigUtils.applyConfigToArray(array);
    }

    public static FuncState getFuncState(ScanEngine scanEngine, int funcId)
    {
        FuncState state = ScanEngine.getState(scanEngine, funcId);

        // Looks step 11 up on the singleton rather than the argument; while such a step exists and
        // is disabled, the raw state is returned without ConfigUtils.applyState.
        ScanStep step = ScanEngine.getInstance().findStep(11);

        boolean result = step != null && !step.getState(11).isEnabled();

        return result ? state : ConfigUtils.applyState(state);
    }

    public static void reportState(int funcId, int flag, int state)
    {
        FeedbackReporter.reportIfNew(funcId, flag, state);
    }

}
