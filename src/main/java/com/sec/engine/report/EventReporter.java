package com.sec.engine.report;

import com.sec.engine.log.upload.LogSender;
import com.sec.engine.manager.update.UpdateStrategy;
import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.util.Hasher;

/**
 * Reports type 17 events for total updates and accumulated flag bits.
 */

public final class EventReporter {
    public static int flag = 0;

    public static boolean IsDisabled() {
        return !ScanEngine.getInstance().shouldRun(13);
    }

    public static void reportEvent(UpdateStrategy.UpdateMode mode, int type,
                                   String desc, UpdateStrategy.UpdateMode mode2,
                                   Object reserved) {
        if (IsDisabled()) return;

        if (mode != UpdateStrategy.UpdateMode.TOTAL
                || mode2 != UpdateStrategy.UpdateMode.TOTAL)
            return;
        if (type != 1)
            return;

        int strategyId = 0;
        if (reserved instanceof UpdateStrategy)
            strategyId = ((UpdateStrategy) reserved).getStrategyId();
        String cachekey = String.valueOf(strategyId) + "_17";
        DailyRecordStore store = DailyRecordStore.getStore("HD_FB_INFO");
        if (store.checkAndMark(cachekey))
            return; //already reported this event.

        //first try send it immediately
        SourceCountReport report = new SourceCountReport(desc, strategyId, 17, 0);
        if(LogSender.deliver(report))
            return; //sent out successfully, return now.


        StringBuilder builder = new StringBuilder();
        builder.append(System.currentTimeMillis() / 1000)
                .append("#&#")
                .append(strategyId)
                .append("#&#")
                .append(desc != null ? desc : "")
                .append("#&#")
                .append(17);
        String cipher = Hasher.encode(builder.toString());
        LogSender.saveLog(3, cipher);
    }

    /**
     * Accumulates flag bits and reports them when {@code op} is 0.
     * @param isFuzzy whether to add {@code keyPos} to the flags
     * @param keyPos flag bits to add
     * @param op 0 reports the accumulated flags and resets them
     */
    public static void accumulateFlags(boolean isFuzzy, int keyPos, int op) {
        if (IsDisabled())
            return;
        if(isFuzzy)
            flag |= keyPos;

        if(op == 0){
            if(flag != 0)
                FeedbackReporter.reportIfNew(18, 2, flag);
            flag = 0;
        }
    }
}
