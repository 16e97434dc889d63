/*
 * Wraps one encrypted file in the "cs" directory under the context's base directory. Reads take a
 * read lock, while writes and deletes take a write lock. The lock is shared by every FileCache
 * built with the same file name, so separate instances for "c" or "s" never write the file at the
 * same time. Read and write errors are logged and reported as null or false.
 */
package com.sec.engine.cache.store;

import android.util.ArrayMap;

import com.sec.engine.data.crypto.EncryptedFile;
import com.sec.engine.json.ThrowableLogger;
import com.sec.engine.core.AppContext;
import com.sec.engine.util.IOUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class FileCache {
    /**
     * The map is keyed by the bare file name, so caches with the same name in different base
     * directories also share one lock.
     */
    public static final Map<String, ReentrantReadWriteLock> locks = new ArrayMap<>();
    public final ReentrantReadWriteLock lock;
    public final EncryptedFile file;

    public FileCache(AppContext appContext, String fileName) {
        ReentrantReadWriteLock lock = locks.get(fileName);
        if (lock == null) {
            lock = new ReentrantReadWriteLock();
            locks.put(fileName, lock);
        }
        this.lock = lock;
        String baseDir = appContext.getBaseDir();
        File rootDir = new File(baseDir, "cs");
        // The directory is created on demand, so the first write does not need to create it.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        File cacheFile = new File(rootDir, fileName);
        this.file = new EncryptedFile(cacheFile, appContext.getContext());
    }

    public final String getFileName() {
        return this.file.getFileName();
    }

    public final String readText() {
        ReentrantReadWriteLock.ReadLock readLock = this.lock.readLock();
        readLock.lock();
        try {
            return IOUtils.readString(this.file.openDecryptedStream(), "UTF-8");
        } catch (Exception e) {
            ThrowableLogger.logError("cs", e);
            return null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns false when there was no file to delete, not only when deletion fails.
     */
    public final boolean clearFile() {
        ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            if (this.file.exists()) {
                return this.file.deleteFile();
            }
            return false;
        } finally {
            writeLock.unlock();
        }
    }

    public final boolean writeText(String content) {
        ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            IOUtils.writeString(content, this.file.openEncryptedStream());
            return true;
        } catch (Exception e) {
            ThrowableLogger.logError("cs", e);
            return false;
        } finally {
            writeLock.unlock();
        }
    }
}
