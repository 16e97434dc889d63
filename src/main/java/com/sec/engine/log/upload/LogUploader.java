/*
 * Uploads pending log files on a shared background executor. upload() checks the context, config
 * readiness and network on the caller's thread, then queues an UploadTask. If the check passed and
 * the log key is non-empty, the task runs startUpload through UploadStarter. startUpload encrypts
 * the session header once, filters files through the SendThrottle, and posts them in chunks while
 * holding locks chosen by file type. When no chunk succeeds, it writes and posts a heartbeat file
 * instead. The outcome is collected in an UploadReport that goes to the callback.
 */
package com.sec.engine.log.upload;

import android.text.TextUtils;

import com.sec.engine.thread.NamedThreadFactory;
import com.sec.engine.thread.crash.CrashLogHook;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.support.storage.CryptoUtil;
import com.sec.engine.stats.upload.UploadError;
import com.sec.engine.stats.upload.UploadReport;
import com.sec.engine.support.exception.EngineException;
import com.sec.engine.util.Logger;
import com.sec.engine.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public final class LogUploader {

    public final String logKey;
    public final LogFileStore fileStore;
    public final AppContext sdkModule;
    public final LogSenderConfig params;
    public final SendThrottle sender;
    public static final Executor EXECUTOR = ThreadUtils.newThreadPool(1, 1, 600000L, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque<Runnable>(), new NamedThreadFactory("thread9_2", new CrashLogHook(SdkGlobals.getDeviceId())),
            new ThreadPoolExecutor.DiscardPolicy());

    public LogUploader(LogFileStore fileStore, LogSenderConfig params) {
        this.sdkModule = params.getContext();
        this.fileStore = fileStore;
        // The log key comes from getUserId, which for LogParams is the channel URL; an empty key
        // makes UploadTask skip the upload.
        this.logKey = params.getUserId();
        this.params = params;
        SendThrottle sender = params.getThrottle();
        // Without a throttle from the config, a DailyTrafficLimiter for the same context is used.
        if (sender == null) {
            sender = new DailyTrafficLimiter(this.sdkModule);
        }
        this.sender = sender;
    }

    public static String getLogName(LogUploader uploader) {
        return uploader.logKey;
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public final void upload(ConfigCallback callback) {
        // Readiness is judged once, when the task is queued, not when it later runs.
        boolean ready = this.sdkModule.getContext() != null && this.sdkModule.getConfig().isReady()
                && NetworkUtils.isNetworkAvailable(this.sdkModule.getContext());
        EXECUTOR.execute(new UploadTask(callback, ready));
    }

    public static void startUpload(LogUploader uploader, ConfigCallback callback) {
        List<File> pendingFiles = uploader.fileStore.listLogFiles(3);
        UploadReport result = new UploadReport();
        result.setStartTime(System.currentTimeMillis());
        result.setReady(uploader.sdkModule.getConfig().isReady());
        result.setNetworkType(NetworkUtils.getNetworkType(uploader.sdkModule.getContext()));
        result.setFlags(16);
        result.setUserId(uploader.logKey);
        result.setResultCode("00000");
        long startTime = System.currentTimeMillis();
        // The header is the session id plus a newline, encrypted and key-prefixed once per run.
        // Its length is passed to the throttle as per-request overhead.
        byte[] headerBytes = CryptoUtil.encryptString(uploader.params.getSessionId().concat("\n"));
        headerBytes = CryptoUtil.withKeyPrefix(headerBytes, false);
        List<File> batch = uploader.selectFiles(pendingFiles, headerBytes.length);
        boolean uploadedSomething = false;
        if (!batch.isEmpty()) {
            List<File> inFlight = new ArrayList<>();
            SendConfigReader settings = new SendConfigReader(uploader.sdkModule.getConfig());
            int limit = settings.getLogLimitPerRequest();
            while (!batch.isEmpty()) {
                // A limit of zero or less means no chunking. With 7 selected files and a limit of
                // 3, the chunks are 3, 3 and 1, each taken from the front of the list.
                if (batch.size() <= limit || limit <= 0) {
                    inFlight.addAll(batch);
                } else {
                    for (int i = 0; i < limit; i++) {
                        inFlight.add(batch.get(i));
                    }
                }
                if (uploader.uploadFiles(inFlight, headerBytes, result)) {
                    uploadedSomething = true;
                }
                // Each chunk is removed whether it succeeded or failed, so failed files are not
                // retried within this run, and the loop always ends.
                batch.removeAll(inFlight);
                inFlight.clear();
            }
        }
        // markSent(false) follows any successful chunk; the heartbeat path runs only when no chunk
        // succeeded, including when nothing was selected.
        if (uploadedSomething) {
            uploader.sender.markSent(false);
        } else {
            File tag = uploader.fileStore.writeHeartBeat("heart_beat");
            if (tag != null && tag.exists()) {
                long tagLength = headerBytes.length;
                List<File> tagBatch = new ArrayList<>();
                tagBatch.add(tag);
                // The heartbeat passes the same shouldSend and selectFiles checks, with the header
                // length as overhead.
                List<File> heartBatch = uploader.selectFiles(tagBatch, tagLength);
                if (!heartBatch.isEmpty()) {
                    boolean tagOk = false;
                    try {
                        String tagKey = uploader.logKey;
                        // Only the one lock matching the heartbeat's file type is taken; a null
                        // lock skips the send, but the file is still recorded and marked sent.
                        Lock lock = uploader.fileStore.isTagFile(tag) ? LockProvider.getSecondaryLock() : LockProvider.getMainLock();
                        if (lock != null) {
                            lock.lock();
                            try {
                                LogSender2.sendFile(tagKey, tag, uploader.sdkModule, headerBytes);
                            } finally {
                                lock.unlock();
                            }
                        }
                        uploader.sender.recordSent(tag, tagLength);
                        tagOk = true;
                    } catch (IOException exception) {
                        Logger.logDebugWithThrowable("LGSR", "catch a IOException", exception);
                        reportFailure(exception, result);
                    } catch (EngineException exception) {
                        Logger.logDebugWithThrowable("LGSR", "catch a ResponseError", exception);
                        result.setResultCode(exception.getDetail());
                        result.setResultMessage(exception.getMessage());
                    }
                    if (tagOk) {
                        uploader.sender.markSent(true);
                    }
                }
            }
        }
        // The step cost is measured from after the header was encrypted; the report reaches a
        // non-null callback even when every send failed.
        result.setStepCost(System.currentTimeMillis() - startTime);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Files are filtered in two stages: first each file by shouldSend, then the throttle's
     * selectFiles trims the survivors given the header length.
     */
    private List<File> selectFiles(List<File> files, long logHeaderLength) {
        List<File> list = new ArrayList<>();
        for (File file : files) {
            if (this.sender.shouldSend(file)) {
                list.add(file);
            }
        }
        return this.sender.selectFiles(list, logHeaderLength);
    }

    /**
     * Returns true when no exception occurs, including when no lock was taken and nothing was
     * sent; otherwise it writes the error into the report and returns false.
     */
    private boolean uploadFiles(List<File> wrappedFiles, byte[] headers, UploadReport result) {
        try {
            boolean tag = false;
            boolean log = false;
            String key = this.logKey;
            for (File file : wrappedFiles) {
                // The scan stops once both kinds have been seen, because which locks to take
                // depends only on their presence.
                if (log && tag) {
                    break;
                }
                if (this.fileStore.isTagFile(file)) {
                    tag = true;
                } else {
                    log = true;
                }
            }
            List<Lock> locks = new ArrayList<>();
            // A missing lock leaves the list empty: nothing is sent, yet the batch is still recorded below.
            lockSelection:
            {
                // Log files need the main lock; if it is null, the tag lock is not tried and the
                // list stays empty.
                if (log) {
                    Lock lock = LockProvider.getMainLock();
                    if (lock == null) {
                        break lockSelection;
                    }
                    locks.add(lock);
                }
                if (tag) {
                    Lock lock = LockProvider.getSecondaryLock();
                    if (lock == null) {
                        // A null secondary lock also drops the main lock, so a batch is sent only
                        // when every lock it needs is available.
                        locks.clear();
                    } else {
                        locks.add(lock);
                    }
                }
            }
            if (!locks.isEmpty()) {
                // Locks are always taken main before secondary and released in finally, even if
                // sending throws.
                for (Lock lock : locks) {
                    lock.lock();
                }
                try {
                    LogSender2.sendFiles(key, wrappedFiles, this.sdkModule, headers);
                } finally {
                    for (Lock lock : locks) {
                        lock.unlock();
                    }
                }
            }
            // The batch is charged to the throttle together with the header length.
            this.sender.recordSentBatch(wrappedFiles, headers.length);
            return true;
        } catch (final MalformedURLException exception) {
            exception.printStackTrace();
            reportFailure(exception, result);
            return false;
        } catch (final IOException exception) {
            Logger.logDebugWithThrowable("LGSR", "catch a IOException", exception);
            reportFailure(exception, result);
            return false;
        } catch (EngineException exception) {
            result.setResultCode(exception.getDetail());
            result.setResultMessage(exception.getMessage());
            return false;
        }
    }

    public static void reportFailure(Exception exception, UploadReport result) {
        String code;
        // Picks the report code by exception type, writes it into the report, and copies it into a
        // new UploadError along with the time and exception.
        if (exception instanceof MalformedURLException) {
            code = UploadReport.Codes.build("3", "0202");
        } else {
            code = UploadReport.Codes.build("3", "0201");
        }
        result.setResultCode(code);
        String errorCode = result.getResultCode();

        UploadError record = new UploadError();
        record.setTime(System.currentTimeMillis());
        record.setException(exception);
        record.setDetail(errorCode);
    }

    public static void handleUncaught(Exception exception) {
        // Passes the exception to a new CrashLogHook for the current thread, as if the thread had
        // crashed.
        new CrashLogHook(SdkGlobals.getDeviceId()).onCrash(Thread.currentThread(), exception);
    }

    public static void uploadWithCleanup(LogUploader uploader, ConfigCallback callback) {
        UploadStarter.uploadWithCleanup(uploader, callback);
    }

    public final class UploadTask implements Runnable {

        public final ConfigCallback callback;
        public final boolean networkReady;

        public UploadTask(ConfigCallback callback, boolean networkReady) {
            this.callback = callback;
            this.networkReady = networkReady;
        }

        /**
         * Runs on the executor thread; it requires a non-null callback, because the skip path
         * calls it without checking.
         */
        @Override
        public final void run() {
            Thread.currentThread().setName("thread9_2");
            if (this.networkReady && !TextUtils.isEmpty(getLogName(LogUploader.this))) {
                try {
                    uploadWithCleanup(LogUploader.this, this.callback);
                } catch (RuntimeException runtimeException) {
                    Logger.logWarnWithDetail("LGSR", "catch a RuntimeException", runtimeException);
                    handleUncaught(runtimeException);
                }
                return;
            }
            // Null tells the callback that no upload was tried because the earlier check failed or
            // the log key is empty.
            this.callback.onResult(null);
        }
    }
}
