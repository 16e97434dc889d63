/*
 * Decides whether a log file is due for upload and records when uploads happen. Settings are read
 * once from the context's config in the constructor. shouldSend deletes tampered files, then
 * compares the current time with the module's last send time stored in preferences; markSent
 * writes that time. Subclasses decide which files are sendable and how sent bytes are counted.
 */
package com.sec.engine.log.upload;

import com.sec.engine.core.AppContext;
import com.sec.engine.support.storage.CryptoUtil;

import java.io.File;
import java.util.List;

public abstract class SendThrottle {
    public final AppContext context;
    public final long mobileLimit;
    public final long logPeriod;
    public final long heartBeatPeriod;
    public final boolean strictMode;

    public SendThrottle(AppContext context) {
        this.context = context;
        SendConfigReader reader = new SendConfigReader(context.getConfig());
        logPeriod = reader.getLogPeriod();
        heartBeatPeriod = reader.getHeartBeatPeriod();
        strictMode = reader.isStrictMode();
        mobileLimit = reader.getMobileLimit();
    }

    public final AppContext getContext() {
        return context;
    }

    public final long getMobileLimit() {
        return mobileLimit;
    }

    public final void markSent(boolean isHeartBeat) {
        String key;
        String temp;
        temp = "log_last_send_time" + context.getModuleName();
        int flag;

        // The separate heartbeat timestamp is written only when strict mode is off and the send is
        // a heartbeat; in every other case the shared log timestamp is written.
        flag = strictMode ? 1 : 0;
        if (flag != 0 || !isHeartBeat) {
            key = temp;
        } else {
            key = "hb_last_send_time" + context.getModuleName();
        }
        context.getPrefs().putLong(key, System.currentTimeMillis());
    }

    public final boolean shouldSend(File target) {
        String prefKey;
        long interval;
        boolean canSend = isSendable(target);
        // A file that CryptoUtil reports as modified is deleted and never sent, even if isSendable
        // accepted it.
        if (CryptoUtil.isModified(target)) {
            target.delete();
            canSend = false;
        }
        if (canSend) {
            prefKey = "log_last_send_time" + context.getModuleName();
            interval = logPeriod;
            // Only a file named heart_beat.log, and only with strict mode off, uses the heartbeat
            // key and period.
            if (!strictMode && "heart_beat.log".equals(target.getName())) {
                prefKey = "hb_last_send_time" + context.getModuleName();
                interval = heartBeatPeriod;
            }
            long now = System.currentTimeMillis();
            long lastSend = context.getPrefs().getLong(prefKey);
            // A stored 0 (no send recorded) allows sending at once; otherwise, e.g. with logPeriod
            // 82800000 and a last send 80000000 ms ago, the file waits.
            return (lastSend == 0 || now - lastSend >= interval) ? true : false;
        }
        return false;
    }

    public abstract List<File> selectFiles(List<File> list, long j);

    public abstract void recordSent(File file, long j);

    public abstract boolean isSendable(File file);

    public abstract void recordSentBatch(List<File> list, long j);
}
