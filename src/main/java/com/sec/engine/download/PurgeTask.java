package com.sec.engine.download;

/**
 * This class represents the scheduled task to purge old cache files.
 *
 */

public final class PurgeTask implements Runnable {

    public final ResumeCache cache;

    public PurgeTask(ResumeCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        ResumeCache.purgeOldFiles(cache);
    }
}
