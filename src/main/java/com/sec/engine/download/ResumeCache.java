/*
 * Downloads a URL into a cache file and resumes from that file's current length using an HTTP
 * Range header, then renames the finished file to the caller's target. Builder fills the private
 * client, cacheDir and maxFiles fields and validates them, so an instance only exists after build
 * succeeds. openLockedFile names the cache file after the URL's hash code and falls back to
 * suffixed names when that file is locked, so parallel downloads of one URL write to different
 * files. After every download attempt, a purge is queued on a single-threaded executor; once the
 * file count reaches maxFiles, it deletes the first tenth of the files in ModifiedTimeComparator
 * order, skipping any it cannot lock.
 */
package com.sec.engine.download;

import android.util.ArrayMap;

import com.sec.engine.http.response.HttpResponse;
import com.sec.engine.http.executor.Executor2;
import com.sec.engine.http.request.GetRequest;
import com.sec.engine.http.request.Request;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 缓存管理类，一般用于可以重下载的内容，该类负责重复利用下载过的缓存，用以断点续传。
 * 该类包含一条公用线程，用以清理过多的缓存。
 */
public final class ResumeCache
{
    /**
     * One ResumeCache is created with the Builder, and every setter writes straight into it; build
     * returns that same instance, so setters called after build still change it.
     */
    public static final class Builder
    {
        public final ResumeCache cacheMgr;

        public Builder()
        {
            this.cacheMgr = new ResumeCache();
        }

        public final Builder setClient(Executor2 client)
        {
            cacheMgr.client = client;
            return this;
        }

        public final Builder setCacheDir(File dir)
        {
            cacheMgr.cacheDir = dir;
            return this;
        }

        /**
         * Without this call maxFiles stays 0 and build throws, because it rejects any value below
         * 10.
         */
        public final Builder useDefaultMaxFiles()
        {
            cacheMgr.maxFiles = 20;
            return this;
        }

        /**
         * The checks run in order, so a missing client is reported before any cache dir problem; a
         * cacheDir that is a regular file fails the third check.
         */
        public final ResumeCache build()
        {
            if (cacheMgr.client == null)
            {
                throw new IllegalArgumentException("http client is not set or null");
            }
            if (cacheMgr.cacheDir == null)
            {
                throw new IllegalArgumentException("cache dir is not set or null");
            }
            if (!cacheMgr.cacheDir.exists() || !cacheMgr.cacheDir.isDirectory())
            {
                throw new IllegalArgumentException("cache dir does not exists or not a dir");
            }
            if (cacheMgr.maxFiles < 10)
            {
                throw new IllegalArgumentException("max file in cache cannot be less than 10");
            }
            return cacheMgr;
        }
    }

    /**
     * lock opens the file in append mode, which keeps bytes already cached, so the channel size is
     * the offset to resume from.
     */
    public static final class LockedFile implements Closeable
    {

        public final File file;
        public FileOutputStream stream;
        public FileChannel channel;

        public LockedFile(File file)
        {
            this.file = file;
        }

        public File getFile()
        {
            return file;
        }

        public FileLock lock;

        /**
         * tryLock returns null when another process holds the lock and throws
         * OverlappingFileLockException when this JVM already holds one; openLockedFile handles
         * both by trying another name.
         */
        public void lock() throws IOException
        {
            this.stream = new FileOutputStream(file, true);
            channel = stream.getChannel();
            lock = channel.tryLock();
        }

        public FileChannel getChannel()
        {
            return this.channel;
        }

        /**
         * Closing the channel also releases any lock taken on it.
         */
        @Override
        public void close()
        {
            IOUtils.closeQuietly(channel);
            IOUtils.closeQuietly(stream);
        }

        public FileLock getLock()
        {
            return this.lock;
        }

    }

    /**
     * 缓存下载进度监听器. <br/>
     * <p>
     * 该接口用于在执行下载动作时捕获已下载的文件占总结果的进度情况。{@code ResumeCache} 每写入一部分结果后便会回调一次
     * {@link #onProgress(float)}。
     *
     */
    public interface ProgressListener
    {
        /**
         * 通知下载进度
         *
         * @param progress
         *          已下载的结果和总结果的百分比（0.0~1.0）。
         */
        void onProgress(float progress);
    }

    // file count at which purging starts
    private int maxFiles;

    /** The purge executor. The largest pool size is 1. */
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    // http client
    private Executor2 client;

    // cache dir
    private File cacheDir;

    private ResumeCache()
    {
        // instances are created through Builder
    }

    /**
     * 一个指定的断点续传下载动作。
     *
     * @param urlKey
     *          发送下载请求的 URL。
     * @param targetFile
     *          下载完成以后的目标文件。
     * @param listener
     *          下载进度监听器 {@link ProgressListener}。
     * @param cancelFlag
     *          控制下载的取消标记，<b>当且仅当状态为 {@code true} 时，取消下载</b>；无其他状态。
     * @return 调用结束后是否生成了目标文件。
     *
     * @throws IOException
     *          缓存文件无法打开、响应码不是 200 或 206、读写失败或目标文件无法写入时抛出。
     */
    public boolean download(final String urlKey, final File targetFile,
            final ProgressListener listener, AtomicBoolean cancelFlag) throws IOException
    {
        // Only becomes true when copyStream reads the body to its end without being cancelled.
        boolean successful = false;
        // The same URL always maps to the same decimal hash name, for example "12345", so a later
        // call finds the partial file and resumes it.
        LockedFile lockedFile = openLockedFile(String.valueOf(urlKey.hashCode()));
        if (lockedFile == null)
        {
            throw new IOException("cannot open file in dir '" + cacheDir.getAbsolutePath() + "'");
        }
        File outFile = lockedFile.getFile();

        // Parent directories are created here so the final rename into targetFile has somewhere to
        // land.
        File outDir = targetFile.getParentFile();
        if (outDir != null && !outDir.exists())
        {
            outDir.mkdirs();
        }

        FileChannel channel = lockedFile.getChannel();
        // The cached length is the resume offset; with 4096 bytes cached the request carries
        // "Range: bytes=4096-".
        long fileSize = channel.size();
        Request get = new GetRequest(urlKey);

        if (fileSize != 0)
        {
            Map<String, String> heads = new ArrayMap<String, String>();
            heads.put("Range", "bytes=" + fileSize + "-");
            get.setHeaders(heads);
        }

        InputStream in = null;
        try
        {
            HttpResponse resp = client.execute(get);

            // A 200 means the server sent the whole body, so the partial file is emptied and the
            // offset reset to 0; a 206 keeps the cached bytes and appends after them.
            int statusCode = resp.getStatusCode();
            boolean rangeSupport;
            switch (statusCode)
            {
            case 200:
                rangeSupport = false;
                channel.truncate(0);
                fileSize = 0;
                break;
            case 206:
                rangeSupport = true;
                break;
            default:
                throw new IOException("http response code is " + statusCode);
            }
            // A cancel here returns false; the finally block still releases the file, and the
            // partial data stays for a later resume.
            if (cancelFlag.get())
            {
                return successful;
            }

            // On 206, Content-Length counts only the remaining bytes, so the cached length is
            // added: 4096 cached plus 6000 sent gives 10096, and the first progress is 4096/10096,
            // about 0.41.
            long contentLength = parseContentLength(resp);
            if (rangeSupport)
            {
                contentLength += fileSize;
            }
            float progress = 0.f;
            if (fileSize != 0)
            {
                if (contentLength == 0)
                {
                    progress = 0.f;
                }
                else
                {
                    progress = (float) fileSize / contentLength;
                }
                listener.onProgress(progress);
            }
            in = resp.getBody().openStream();
            // Writes go to the end of the file because the channel came from an append-mode
            // stream.
            successful = copyStream(channel, in, contentLength, listener, cancelFlag);
        } catch (IOException e)
        {
            throw e;
        } finally
        {
            // release the lock and close the cache file and the stream.
            channel.force(true);
            lockedFile.getLock().release();
            IOUtils.closeQuietly(lockedFile);
            IOUtils.closeQuietly(in);
            schedulePurge();
        }
        // The rename happens only after the lock is released and the file closed; if it fails, the
        // completed cache file stays in cacheDir and an exception is thrown.
        if (successful && !outFile.renameTo(targetFile))
        {
            throw new IOException("cannot write to file '" + targetFile.getAbsolutePath()
                    + "', please ensure file existence and permission");
        }
        return successful;
    }

    /**
     * Posts the cache purging task to the task scheduler.
     */
    private void schedulePurge()
    {
        // EXECUTOR has one thread and an unbounded queue, so purges run one at a time in
        // submission order.
        EXECUTOR.submit(new PurgeTask(this));
    }

    /**
     * Returns a locked file or null after 101 attempts: the base name first, then base_0 through
     * base_99; for example, if "12345" is locked, "12345_0" is tried next.
     */
    private LockedFile openLockedFile(String cacheFileName)
    {
        File cacheFile = new File(cacheDir, cacheFileName);

        LockedFile lockedFile = new LockedFile(cacheFile);
        try
        {
            lockedFile.lock();
        } catch (IOException e)
        {
            Logger.logDebugWithThrowable("ResumeLoadMgr",
                    "second getLockedCacheFile meets iOException", e);
            IOUtils.closeQuietly(lockedFile);
        } catch (OverlappingFileLockException e)
        {
            Logger.logDebugWithThrowable("ResumeLoadMgr",
                    "second getLockedCacheFile meets overlappingFileLockException", e);
            IOUtils.closeQuietly(lockedFile);
        }
        // If lock threw, the lock field was never assigned, so a null lock covers both the
        // exception and the tryLock-returned-null cases.
        if (lockedFile.getLock() != null)
        {
            return lockedFile;
        }
        else
        {
            for (int i = 0; i < 100; i++)
            {
                try
                {
                    String hashCodesuffix = cacheFileName.concat("_").concat(String.valueOf(i));
                    File partCacheFile = new File(cacheDir, hashCodesuffix);
                    lockedFile = new LockedFile(partCacheFile);
                    lockedFile.lock();
                } catch (IOException ie)
                {
                    Logger.logDebugWithThrowable("ResumeLoadMgr",
                            "second getLockedCacheFile meets iOException", ie);
                    IOUtils.closeQuietly(lockedFile);
                } catch (OverlappingFileLockException oe)
                {
                    Logger.logDebugWithThrowable("ResumeLoadMgr",
                            "second getLockedCacheFile meets overlappingFileLockException", oe);
                    IOUtils.closeQuietly(lockedFile);
                }
                if (lockedFile.getLock() != null)
                {
                    return lockedFile;
                }
            }
        }
        return null;
    }

    /**
     * A Content-Length that cannot be parsed yields 0, which the progress code treats as an
     * unknown size and reports as 0.
     */
    public static long parseContentLength(HttpResponse response)
    {
        long retVal = 0;

        String contentLengthStr = response.getHeader("Content-Length").getValue();
        try
        {
            retVal = Long.parseLong(contentLengthStr);
        } catch (NumberFormatException exp)
        {
            Logger.logWarnWithThrowable("getContentLen", exp);
        }
        return retVal;
    }

    public static boolean copyStream(FileChannel out, InputStream in, long totalSize,
            ProgressListener listener, AtomicBoolean cancel) throws IOException
    {
        // The buffer size is chosen from totalSize/1024: a totalSize of 50000 gives 48 and a
        // 1024-byte buffer, and any totalSize under 2048 gives 128 bytes.
        long GB = totalSize / 1024;
        byte[] buffer;
        int bufferLen;
        if (GB <= 1)
            bufferLen = 128;
        else if (GB < 10)
            bufferLen = 256;
        else if (GB < 100)
            bufferLen = 1024;
        else if (GB < 500)
            bufferLen = 5120;
        else
            bufferLen = 10240;
        buffer = new byte[bufferLen];
        int count;

        // Starting from the current file size makes progress count the bytes that were already
        // cached.
        long prevOffset = out.size();
        float progress = 0.f;

        while (true)
        {
            count = in.read(buffer);
            if (count == -1)
                break;
            // The chunk just read is dropped when cancelled, but earlier writes stay in the file
            // for resuming.
            if (cancel.get())
            {
                return false;
            }
            out.write(ByteBuffer.wrap(buffer, 0, count));
            prevOffset += count;
            // A zero total means the size is unknown, so every chunk reports 0.
            if (totalSize == 0)
            {
                progress = 0.f;
            }
            else
            {
                progress = (float) prevOffset / totalSize;
            }

            listener.onProgress(progress);
        }
        return true;

    }

    /**
     * Static and takes the instance only for its cacheDir and maxFiles.
     */
    public static void purgeOldFiles(ResumeCache target)
    {
        File[] files = target.cacheDir.listFiles();
        // listFiles returns null if the directory cannot be read. For example, with maxFiles 20
        // and 25 files, 25/10 gives 2 files to purge.
        if (files == null || files.length < target.maxFiles)
        {
            // files in cache are fewer than the threshold.
            // do not delete anything.
            return;
        }
        // sort the files by last modified time
        Arrays.sort(files, new ModifiedTimeComparator(target));
        // only clear 10% each time
        int purgeCount = files.length / 10;
        // A candidate is deleted only if an exclusive lock on it can be taken, so files still held
        // by a download are skipped rather than replaced, and fewer than purgeCount files may go.
        for (int i = 0; i < purgeCount; i++)
        {
            File f = files[i];
            RandomAccessFile randomAccessFile = null;
            try
            {
                // Opened in "rw" mode because an exclusive lock needs a writable channel.
                randomAccessFile = new RandomAccessFile(f, "rw");
                FileChannel channel = randomAccessFile.getChannel();
                FileLock lock = channel.tryLock();
                if (lock == null)
                {
                    channel.close();
                    continue;
                }
                // The lock is released and the channel closed before the delete.
                lock.release();
                channel.close();
                f.delete();
            } catch (IOException e)
            {
                Logger.logDebugWithThrowable("ResumeLoadMgr", "doPurgeCache meets exception", e);
            } catch (OverlappingFileLockException e)
            {
                Logger.logDebugWithThrowable("ResumeLoadMgr", "doPurgeCache meets exception", e);
            } finally
            {
                if (randomAccessFile != null)
                {
                    try
                    {
                        randomAccessFile.close();
                    } catch (IOException e)
                    {
                        Logger.logDebugWithThrowable("ResumeLoadMgr",
                                "randomAccessFile close meets exception", e);
                    }
                }
            }
        }
    }
}
