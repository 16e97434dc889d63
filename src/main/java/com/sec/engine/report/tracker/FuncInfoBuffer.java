/*
 * Records function ids as timestamped strings in the "FUNC_FB_INFO" daily record store. It later
 * sends every stored entry in one package-list report and then empties the store.
 */
package com.sec.engine.report.tracker;

import com.sec.engine.log.upload.LogSender;
import com.sec.engine.report.DailyRecordStore;
import com.sec.engine.report.PackageListReport;

import java.util.List;

/** Simple function-invocation log buffer; flushing sends the entries as one report. */
public final class FuncInfoBuffer {
    public final DailyRecordStore store = DailyRecordStore.getStore("FUNC_FB_INFO");

    public void appendEntry(int funcId) {
        // The time is in seconds, written in hex, so id 7 logged at 255 seconds reads "ff 7".
        String timeHex = Long.toHexString(System.currentTimeMillis() / 1000);
        String entry = timeHex + " " + funcId;
        store.recordToday(entry);
    }

    public synchronized void flushPending() {
        List<String> entries = store.getKeys();
        // When the store is null or empty, nothing is sent and nothing is cleared.
        if (entries == null || entries.isEmpty())
            return;
        LogSender.deliver(new PackageListReport(entries));
        // Clearing runs only after the entries have been handed to the sender.
        store.clear();
    }
}
