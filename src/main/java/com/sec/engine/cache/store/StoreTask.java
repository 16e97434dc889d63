/*
 * A Runnable that ConfigStore queues to write one JSON payload into a FileCache on an executor
 * thread. Any write failure is only logged inside writeText.
 */
package com.sec.engine.cache.store;

public final class StoreTask implements Runnable {
    public final ConfigStore owner;
    public final FileCache cache;
    public final String payload;

    public StoreTask(ConfigStore configStore, FileCache fileCache, String str) {
        this.owner = configStore;
        this.cache = fileCache;
        this.payload = str;
    }

    @Override
    public final void run() {
        this.cache.writeText(this.payload);
        this.cache.getFileName();
    }
}
