/*
 * Checks for and installs updates to two parts, an engine package and a signature library, each
 * described by a properties conf fetched over HTTP. The static entry points reach parseConf and
 * update, which let only one check and one update run at a time using the checking and updating
 * flags. checkUpdate only reads both confs and posts an UpdateInfo through a handler. doUpdate
 * reads the confs, builds an UpdateDescriptor, then downloads, hash-checks and installs each part
 * through config while reporting progress from 0 to 100. cancel() sets cancelled, which
 * checkCancelled consumes between steps, and abortFlag, which is handed to downloads already
 * running; every run ends by passing its UploadReport to config.addListener.
 */
package com.sec.engine.update;

import android.os.Message;
import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkMarker;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.download.ResumeCache;
import com.sec.engine.http.executor.DefaultExecutor;
import com.sec.engine.http.executor.Executor2;
import com.sec.engine.http.options.DefaultConnectionOptions;
import com.sec.engine.http.options.OptionStore;
import com.sec.engine.http.request.GetRequest;
import com.sec.engine.http.request.PollRequest;
import com.sec.engine.http.response.HttpResponse;
import com.sec.engine.http.response.ResponseBody;
import com.sec.engine.http.flags.FlagChecker;
import com.sec.engine.stats.upload.UploadError;
import com.sec.engine.stats.upload.UploadReport;
import com.sec.engine.error.AuthException;
import com.sec.engine.error.CryptoException;
import com.sec.engine.error.ErrorCodeException;
import com.sec.engine.error.GeneralErrorException;
import com.sec.engine.error.InitException;
import com.sec.engine.error.NetworkException;
import com.sec.engine.error.StorageException;
import com.sec.engine.error.ValidationException;
import com.sec.engine.error.ParseException2;
import com.sec.engine.util.FileUtils;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;
import com.sec.engine.util.StringUtil;
import com.sec.engine.util.hash.HashEncoder;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Holds the state for one UpdaterBase. Separate locks guard the checking, updating and cancelled
 * flags, so a check and an update may overlap but two of the same kind may not.
 */
public final class Updater {
    /**
     * Source of the conf URLs, the network level, the install calls and the sink for every
     * UploadReport.
     */
    public final UpdaterBase config;
    public final Object updateLock = new Object();
    public final Object checkLock = new Object();
    public final Object cancelLock = new Object();
    /**
     * Reset to false at the start of each update and set by cancel(). It is passed to
     * ResumeCache.download so a transfer can stop part way. checkCancelled does not clear it, so
     * after an abort a false result from download is not treated as a write failure.
     */
    public final AtomicBoolean abortFlag = new AtomicBoolean(false);
    /**
     * One-shot request: the first checkCancelled after cancel() clears it and throws, so later
     * checks in the same run pass.
     */
    public volatile boolean cancelled;
    public volatile boolean checking;
    public volatile boolean updating;
    /**
     * Built lazily by getHttpClient and then reused by every later update of this instance.
     */
    public ResumeCache httpClient;
    /**
     * Last value passed to setProgress. It is volatile so other threads can poll it, and
     * reportStatus always leaves it at 100.
     */
    public volatile int progress;

    /**
     * Replaced only when update receives a non-null source, so an earlier source stays in effect
     * for later runs. While it reports isAvailable, conf and download URLs are routed to its base
     * path.
     */
    public UpdateSource endpoint;
    /**
     * Directory for downloaded packages; buildUpdateInfo names each file there with a millisecond
     * timestamp prefix.
     */
    public final String workDir;

    public Updater(UpdaterBase updaterBase) {
        this.config = updaterBase;
        this.workDir = updaterBase.getUpdateFilePath();
    }

    /**
     * The cache directory comes from the config's temp dir and the client from createHttpConfig.
     * Because the client is built once, later changes to the connection flag do not reach
     * ResumeCache downloads.
     */
    private ResumeCache getHttpClient() {
        if (httpClient == null) {
            ResumeCache.Builder builder = new ResumeCache.Builder();
            builder.setCacheDir(new File(this.config.getConfig().getTempDir()))
                    .setClient(createHttpConfig())
                    .useDefaultMaxFiles();
            this.httpClient = builder.build();
        }
        return this.httpClient;
    }

    /**
     * Each call builds a new executor. The Connection header is "Close" only when a config exists
     * and FlagChecker.isFlagSet reports flag 2 for "sdk.http.connection"; a null context keeps
     * "Keep-Alive". Connect and read time out after 10 s and DNS after 6 s, and redirects are
     * followed.
     */
    private Executor2 createHttpConfig() {
        DefaultConnectionOptions options = new DefaultConnectionOptions();

        String connection = "Keep-Alive";
        AppContext context = this.config.getConfig();
        boolean useConnectionClose = context != null
                && FlagChecker.isFlagSet(
                        context.getConfig().get("sdk.http.connection"), 2);
        if (useConnectionClose) {
            connection = "Close";
        }

        options.addHeader("Connection", connection);
        options.setInt("CHUNKED_STREAMING_MODE", 8192);
        options.setInt("CONNECT_TIMEOUT", 10000);
        options.setInt("READ_TIMEOUT", 10000);
        options.setBoolean("INSTANCE_FOLLOW_REDIRECTS", true);
        ((OptionStore) options).setLong("DNS_TIMEOUT", 6000L);

        return new DefaultExecutor(options);
    }

    /**
     * Turns a pending cancel into an exception, so the running check or update unwinds to its
     * catch and finally blocks, which still notify the caller and hand over the report.
     */
    private void checkCancelled() throws GeneralErrorException {
        if (consumeCancel()) {
            throw new GeneralErrorException();
        }
    }

    /**
     * Test-and-clear under cancelLock so it cannot interleave with cancel(). Each cancel() is
     * therefore consumed by exactly one call.
     */
    private boolean consumeCancel() {
        synchronized (cancelLock) {
            if (cancelled) {
                cancelled = false;
                return true;
            }
            return false;
        }
    }

    /**
     * Queries SdkRegistry for the module registered as "av" and tests it against SdkMarker; the
     * method returns nothing and throws nothing.
     */
    public static void checkAvService() {
        Object service = SdkRegistry.getModule("av");
        if (!(service instanceof SdkMarker)) {
        }
    }

    public boolean isChecking() {
        return checking;
    }

    public boolean isUpdating() {
        return updating;
    }

    /**
     * Requests cancellation of a running check or update.
     * Returns -1 when nothing is running, 0 otherwise.
     */
    public final int cancel() {
        // The idle test reads the volatile flags without a lock, and only setting the cancel flags
        // happens under cancelLock.
        if (!checking && !updating) {
            return -1;
        }
        synchronized (cancelLock) {
            // Both flags are needed: cancelled is seen between steps by checkCancelled, and
            // abortFlag by a ResumeCache download already in progress.
            cancelled = true;
            abortFlag.set(true);
            return 0;
        }
    }

    /**
     * Single-flight guard: a second call made while a check runs returns null at once and sends no
     * handler messages. The lock is held only to test and set the flag, and checkUpdate itself
     * runs outside it.
     */
    private UpdateInfo parseConf(UpdateHandler handler) {
        synchronized (checkLock) {
            if (checking) {
                return null;
            }
            checking = true;
        }

        UpdateInfo result = checkUpdate(handler);

        synchronized (checkLock) {
            checking = false;
            return result;
        }
    }

    /**
     * Posts what=0 at the start and what=1 with the result in finally. It fetches both confs with
     * one executor and converts them with toUpdateInfo. Because result starts as an empty
     * UpdateInfo, a caught failure still delivers a non-null object to the handler and the caller.
     */
    private UpdateInfo checkUpdate(UpdateHandler handler) {
        Logger.logDebugf("Updater", "checkUpdate start");

        if (handler != null && handler != null) {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }

        UpdateInfo result = new UpdateInfo();
        UploadReport report = new UploadReport();
        report.setStartTime(System.currentTimeMillis());
        report.setNetworkType(this.config.getLevel());

        Executor2 httpConfig = createHttpConfig();

        try {
            checkCancelled();
            checkCancelled();

            UpdateProperties engineConf = fetchEngineConf(httpConfig, report);
            checkCancelled();

            UpdateProperties libConf = fetchLibConf(httpConfig, report);
            result = toUpdateInfo(engineConf, libConf);

            // The success code is set only when both confs were fetched and converted; on failure
            // reportException or reportError set the code instead.
            report.setResultCode("00000");
        } catch (MalformedURLException e) {
            Logger.logWarnThrowable(e);
            reportException(e, report);
        } catch (IOException e) {
            Logger.logWarnThrowable(e);
            reportException(e, report);
        } catch (ErrorCodeException e) {
            Logger.logWarnThrowable(e);
            reportError(e, report);
        } finally {
            sendResult(handler, result);
            // Runs in finally, so each check yields exactly one report whether it succeeded or
            // not.
            this.config.addListener(report);
        }

        return result;
    }

    /**
     * Returns -1 at once when an update is already running. abortFlag is cleared under the same
     * lock so an abort from an earlier run cannot stop this run's downloads. The result of
     * doUpdate is passed through: the total size on success, otherwise -1.
     */
    private int update(UpdateCallback callback, UpdateSource source) {
        synchronized (updateLock) {
            if (updating) {
                return -1;
            }
            updating = true;
            this.abortFlag.set(false);
        }

        if (source != null) {
            this.endpoint = source;
        }
        int result = doUpdate(callback);

        synchronized (updateLock) {
            updating = false;
        }

        UpdaterBase updaterBase = this.config;
        if (updaterBase != null) {
            // stop() runs after every attempt, failed ones included, since doUpdate catches its
            // checked failures rather than throwing them.
            updaterBase.stop();
        }
        return result;
    }

    /**
     * Progress moves through fixed points: 1 at start, 4 and 8 after the confs, 10 inside
     * buildUpdateInfo, 12 once the plan is known, 13 to 31 for the engine, 32 to 99 for the
     * library and 100 in reportStatus. Stage 1 is sent first, then stage 2 or 3. Each network step
     * is preceded by checkCancelled and a network check.
     */
    private int doUpdate(UpdateCallback callback) {
        Logger.logDebugf("Updater", "start update");
        notifyProgressStage(callback, 1);
        int result = 0;
        // Becomes 1 only after every step passes; otherwise reportStatus passes -1 to notifyDone.
        int status = -1;

        this.progress = 0;
        setProgress(callback, 1);
        UploadReport report = new UploadReport();
        report.setStartTime(System.currentTimeMillis());

        try {
            // stays negative unless every step succeeds
            int expectedSize = -1;

            int networkType = this.config.getLevel();
            report.setNetworkType(networkType);
            checkCancelled();

            // A refused network check takes no branch and throws nothing, so expectedSize stays -1
            // and the run ends through the return -1 below with no result code set on the report.
            if (!isNetworkAllowed(networkType)) {
                Logger.logDebugf("Updater", "can't update, networkType = %s", networkType);
            } else {
                Executor2 httpConfig = createHttpConfig();
                UpdateProperties engineConf = fetchEngineConf(httpConfig, report);
                new StringBuilder("engineConf: ").append(engineConf);
                setProgress(callback, 4);

                checkCancelled();

                if (!isNetworkAllowed(networkType)) {
                    Logger.logDebugf("Updater", "can't continue update, networkType = %s", networkType);
                } else {
                    UpdateProperties libConf = fetchLibConf(httpConfig, report);
                    new StringBuilder("libConf: ").append(libConf);
                    setProgress(callback, 8);

                    UpdateDescriptor updateInfo = buildUpdateInfo(callback, engineConf, libConf);
                    if (updateInfo == null) {
                        Logger.logDebugf("Updater", "updateInfo == null");
                    } else {
                        new UpdateInfo(updateInfo);

                        // Stage 2 means neither part needs installing; stage 3 means at least one
                        // does.
                        if (!updateInfo.hasResult() && !updateInfo.isNew()) {
                            notifyProgressStage(callback, 2);
                        } else {
                            notifyProgressStage(callback, 3);
                        }

                        setProgress(callback, 12);
                        // Sum of the engine size (getTime) and the library size, narrowed to int;
                        // for example 3,000,000 + 12,000,000 gives 15,000,000, which is returned
                        // to the caller on success.
                        int totalSize = (int) (updateInfo.getTime() + updateInfo.getFileSize());

                        checkCancelled();

                        if (!isNetworkAllowed(networkType)) {
                            Logger.logDebugf("Updater", "can't continue update, networkType = %s", networkType);
                        } else {
                            long startTime = System.currentTimeMillis();
                            // Flags record the steps reached: 1 engine conf, 2 library conf, 4
                            // engine install, 8 library install. reportException reads the 2 to
                            // tell which stage failed.
                            report.setFlags(report.getFlags() + 4);
                            report.setResolvedConfUrl(updateInfo.getAppName());

                            boolean success;
                            // When isEnabled is false the engine is streamed by updateEngine;
                            // otherwise it is fetched through the resumable ResumeCache client.
                            if (!UpdaterBase.isEnabled()) {
                                success = updateEngine(updateInfo, callback);
                            } else {
                                String downloadUrl = getDownloadUrl(updateInfo, 1);
                                // The engine is current, so progress jumps from 13 through 31
                                // without a download.
                                if (!updateInfo.isNew()) {
                                    reportRange(callback, 13, 31);
                                    success = true;
                                } else if (TextUtils.isEmpty(downloadUrl)) {
                                    success = false;
                                } else {
                                    checkCancelled();
                                    File enginePkg = new File(updateInfo.getVirusName());
                                    // Downloads to the timestamped temp path built by
                                    // buildUpdateInfo, with abortFlag able to stop the transfer.
                                    boolean downloaded = getHttpClient().download(downloadUrl, enginePkg, new LowRangeProgressListener(this, callback), this.abortFlag);
                                    // After an abort, a false result is not a write failure; the
                                    // checkCancelled that follows throws instead, because cancel()
                                    // also set cancelled.
                                    if (!this.abortFlag.get() && !downloaded) {
                                        FileUtils.deleteFile(updateInfo.getVirusName());
                                        CryptoException error = new CryptoException("write engine file failed.");
                                        error.setPrimaryCode();
                                        throw error;
                                    }

                                    checkCancelled();
                                    // getPackageName holds the engine conf's MD5 value, as set by
                                    // buildUpdateInfo.
                                    boolean checksumOk = verifyChecksum(updateInfo.getPackageName(), updateInfo.getVirusName());
                                    setProgress(callback, 29);

                                    if (!checksumOk) {
                                        FileUtils.deleteFile(updateInfo.getVirusName());
                                        AuthException error = new AuthException("checksum engine failed.");
                                        error.setPrimaryCode();
                                        throw error;
                                    }

                                    // The temp package is deleted whatever the outcome; only a
                                    // return value of exactly 1 counts as installed.
                                    int installResult = this.config.installEngine(updateInfo.getVirusName(), updateInfo.getPath());
                                    FileUtils.deleteFile(updateInfo.getVirusName());
                                    if (installResult != 1) {
                                        StorageException error = new StorageException("native install engine failed.");
                                        error.setPrimaryCode();
                                        throw error;
                                    }

                                    setProgress(callback, 31);
                                    success = true;
                                }
                            }

                            if (success) {
                                report.setEnginePath(updateInfo.getPath());
                                report.setStepCost(System.currentTimeMillis() - startTime);
                            }

                            if (!success) {
                                Logger.logDebugf("Updater", "updateEngine fail");
                            } else {
                                checkCancelled();

                                if (!isNetworkAllowed(networkType)) {
                                    Logger.logDebugf("Updater", "can't continue update, networkType = %s", networkType);
                                } else {
                                    long loopStart = System.currentTimeMillis();
                                    report.setFlags(report.getFlags() + 8);
                                    report.setResolvedConfUrl(updateInfo.getVirusDescription());

                                    if (!UpdaterBase.isEnabled()) {
                                        success = updateLib(updateInfo, callback);
                                    } else {
                                        String libUrl = getDownloadUrl(updateInfo, 2);
                                        // hasResult false means the library is current, so
                                        // progress jumps from 32 through 99.
                                        if (!updateInfo.hasResult()) {
                                            reportRange(callback, 32, 99);
                                            success = true;
                                        } else if (TextUtils.isEmpty(libUrl)) {
                                            Logger.logDebugf("Updater", "siglib need update but libDownloadUrl is empty");
                                            success = false;
                                        } else {
                                            checkCancelled();
                                            Logger.logDebugf("Updater", "siglib targetFilePath %s", updateInfo.getTag());
                                            File libPkg = new File(updateInfo.getTag());
                                            boolean downloaded = getHttpClient().download(libUrl, libPkg, new HighRangeProgressListener(this, callback), this.abortFlag);
                                            if (!this.abortFlag.get() && !downloaded) {
                                                FileUtils.deleteFile(updateInfo.getTag());
                                                CryptoException error = new CryptoException("write siglib file failed.");
                                                error.setSecondaryCode();
                                                throw error;
                                            }

                                            checkCancelled();
                                            // getUpdateUrl holds the library conf's MD5 value and
                                            // getTag the downloaded file path.
                                            boolean checksumOk = verifyChecksum(updateInfo.getUpdateUrl(), updateInfo.getTag());
                                            Logger.logDebugf("Updater", "update siglib checksum: %s", Boolean.valueOf(checksumOk));
                                            setProgress(callback, 97);
                                            checkAvService();

                                            if (!checksumOk) {
                                                FileUtils.deleteFile(updateInfo.getTag());
                                                AuthException error = new AuthException("checksum siglib failed.");
                                                error.setSecondaryCode();
                                                throw error;
                                            }

                                            // The label passed here is the trimmed file_type
                                            // property read from the library conf.
                                            int libResult = this.config.installSignature(updateInfo.getTag(), updateInfo.getVersion(), updateInfo.getLabel());
                                            FileUtils.deleteFile(updateInfo.getTag());
                                            if (libResult != 1) {
                                                StorageException error = new StorageException("native install siglib failed.");
                                                error.setSecondaryCode();
                                                throw error;
                                            }

                                            setProgress(callback, 99);
                                            success = true;
                                        }
                                    }

                                    if (success) {
                                        report.setLibVersion(updateInfo.getVersion());
                                        report.setStepCost(System.currentTimeMillis() - loopStart);
                                    }

                                    if (!success) {
                                        Logger.logDebugf("Updater", "updateLib fail");
                                    } else {
                                        // The only place expectedSize becomes non-negative,
                                        // reached only after both parts succeeded or were skipped
                                        // as current.
                                        expectedSize = totalSize;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (expectedSize < 0) {
                notifyNone(callback);
                // The return still runs the finally block below, so the callback receives
                // notifyDone(-1) and the report is handed over.
                return -1;
            }

            status = 1;
            result = expectedSize;
            report.setResultCode("00000");
        } catch (IOException e) {
            Logger.logWarnThrowable(e);
            reportException(e, report);
            reportFailure(callback, e);
        } catch (ErrorCodeException e) {
            e.printStackTrace();
            reportError(e, report);
            reportFailure(callback, e);
        } finally {
            // Runs on success, on caught failure and on the early return, so the callback always
            // gets one done notification.
            reportStatus(callback, status, result);
            this.config.addListener(report);
        }

        if (status != 1) {
            Logger.logDebugf("Updater", "update fail");
            return -1;
        }
        return result;
    }

    /**
     * On success it sends progress 100 and then notifyDone with the total size; otherwise
     * notifyDone receives the status value, which is -1.
     */
    private void reportStatus(UpdateCallback callback, int success, int result) {
        this.progress = 100;
        if (callback != null) {
            if (success != 1) {
                callback.notifyDone(success);
            } else {
                callback.notifyProgress(100);
                callback.notifyDone(result);
            }
        }
    }

    /**
     * Streaming path for the engine. With no URL, the result is true only if the engine did not
     * need updating. Otherwise it GETs the URL, writes the body to the temp path while moving
     * progress from 13 to 27, verifies the hash, installs, and moves to 29 and then 31.
     */
    private boolean updateEngine(UpdateDescriptor updateInfo, UpdateCallback callback) throws IOException, ErrorCodeException {
        String downloadUrl = getDownloadUrl(updateInfo, 1);
        boolean success = false;

        if (downloadUrl == null) {
            reportRange(callback, 13, 31);
            success = !updateInfo.isNew();
        } else {
            PollRequest getRequest = new PollRequest(downloadUrl);
            Executor2 httpConfig = createHttpConfig();
            HttpResponse response = httpConfig.execute(getRequest);

            try {
                int code = response.getStatusCode();

                // A non-200 status becomes an InitException whose message is the numeric code.
                if (code != 200) {
                    InitException error = new InitException(String.valueOf(code));
                    error.setPrimaryCode();
                    response.close();
                    throw error;
                }

                InputStream inputStream = response.getBody().openStream();
                checkCancelled();
                // The expected byte count (getTime) sets how fast progress advances; a return of 1
                // means the stream was missing or writing failed.
                int writeResult = saveStream(callback, inputStream, updateInfo.getVirusName(), 13, 27, updateInfo.getTime());

                if (writeResult == 1) {
                    FileUtils.deleteFile(updateInfo.getVirusName());
                    CryptoException error = new CryptoException("write engine file failed.");
                    error.setPrimaryCode();
                    throw error;
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }

            checkCancelled();
            boolean checksumOk = verifyChecksum(updateInfo.getPackageName(), updateInfo.getVirusName());
            setProgress(callback, 29);
            if (!checksumOk) {
                FileUtils.deleteFile(updateInfo.getVirusName());
                AuthException error = new AuthException("checksum engine failed.");
                error.setPrimaryCode();
                throw error;
            }

            int installResult = this.config.installEngine(updateInfo.getVirusName(), updateInfo.getPath());
            FileUtils.deleteFile(updateInfo.getVirusName());
            if (installResult != 1) {
                StorageException error = new StorageException("native install engine failed.");
                error.setPrimaryCode();
                throw error;
            }

            setProgress(callback, 31);
            success = true;
        }

        return success;
    }

    /**
     * Type 1 picks the engine URL (getAppName) and type 2 the library URL (getVirusDescription);
     * any other type yields null. With an available endpoint, the URL's scheme and host are
     * rewritten first.
     */
    private String getDownloadUrl(UpdateDescriptor updateInfo, int type) {
        String downloadUrl = null;

        if (this.endpoint != null && this.endpoint.isAvailable()) {
            if (type == 1) {
                downloadUrl = replaceHost(updateInfo.getAppName());
            } else if (type == 2) {
                downloadUrl = replaceHost(updateInfo.getVirusDescription());
            }
        } else {
            if (type == 1) {
                downloadUrl = updateInfo.getAppName();
            } else if (type == 2) {
                downloadUrl = updateInfo.getVirusDescription();
            }
        }

        return downloadUrl;
    }

    // Swaps the scheme and host of the url for the endpoint's base address
    private String replaceHost(String url) {
        // Stays null for a null or empty url, which callers treat as having no download URL.
        String replacedUrl = null;
        if (!TextUtils.isEmpty(url)) {
            String endpoint = this.endpoint.getPath();
            // Matches the scheme, host and the first slash; for a url with host h1 and path
            // /x/lib.so, the result is the endpoint path followed by /x/lib.so. A url without this
            // prefix is returned unchanged.
            Pattern pattern = Pattern.compile("^http(s)?://[^/]+/");
            Matcher matcher = pattern.matcher(url);
            replacedUrl = matcher.replaceFirst(endpoint + "/");
        }
        return replacedUrl;
    }

    /**
     * Streaming path for the library, mirroring updateEngine. An empty URL jumps progress to 99
     * and fails only if the library needed updating. Otherwise the body is written while progress
     * moves from 32 to 95, then the hash is checked (97), the library installed, and progress set
     * to 99.
     */
    private boolean updateLib(UpdateDescriptor updateInfo, UpdateCallback callback) throws IOException, ErrorCodeException {
        String downloadUrl = getDownloadUrl(updateInfo, 2);
        boolean success = true;

        if (TextUtils.isEmpty(downloadUrl)) {
            reportRange(callback, 32, 99);
            if (updateInfo.hasResult()) {
                Logger.logDebugf("Updater", "siglib need update but libDownloadUrl is empty");
                success = false;
            }
        } else {
            PollRequest getRequest = new PollRequest(downloadUrl);
            Executor2 httpConfig = createHttpConfig();
            HttpResponse response = httpConfig.execute(getRequest);

            try {
                int code = response.getStatusCode();

                // The response is closed by the finally block below when this exception leaves the
                // try.
                if (code != 200) {
                    InitException error = new InitException(String.valueOf(code));
                    error.setSecondaryCode();
                    throw error;
                }

                InputStream inputStream = response.getBody().openStream();
                checkCancelled();
                int writeResult = saveStream(callback, inputStream, updateInfo.getTag(), 32, 95, updateInfo.getFileSize());

                if (writeResult == 1) {
                    FileUtils.deleteFile(updateInfo.getTag());
                    CryptoException error = new CryptoException("write siglib file failed.");
                    error.setSecondaryCode();
                    throw error;
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }

            checkCancelled();
            boolean checksumOk = verifyChecksum(updateInfo.getUpdateUrl(), updateInfo.getTag());
            Logger.logDebugf("Updater", "update siglib checksum: %s", Boolean.valueOf(checksumOk));
            setProgress(callback, 97);
            checkAvService();

            if (!checksumOk) {
                FileUtils.deleteFile(updateInfo.getTag());
                AuthException error = new AuthException("checksum siglib failed.");
                error.setSecondaryCode();
                throw error;
            }

            int installResult = this.config.installSignature(updateInfo.getTag(), updateInfo.getVersion(), updateInfo.getLabel());
            FileUtils.deleteFile(updateInfo.getTag());
            if (installResult != 1) {
                StorageException error = new StorageException("native install siglib failed.");
                error.setSecondaryCode();
                throw error;
            }

            setProgress(callback, 99);
        }

        return success;
    }

    // Writes the stream to targetPath, moving progress from startProgress to endProgress.
    // Returns 0 on success and 1 on failure.
    private int saveStream(UpdateCallback callback, InputStream inputStream, String targetPath, int startProgress, int endProgress, long totalSize) throws ErrorCodeException {
        // Callers treat 1 as a write failure, delete the target and throw.
        if (inputStream == null) {
            Logger.logDebugf("Updater", "inputStream == null");
            return 1;
        }

        FileOutputStream outputStream = null;

        try {
            byte[] buffer = new byte[512];
            File outputFile = new File(targetPath);

            File parentDir = outputFile.getParentFile();
            // The mkdirs result is not checked; if the directory cannot be made, opening the file
            // throws FileNotFoundException and the method returns 1.
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            outputStream = new FileOutputStream(outputFile);
            // number of 512-byte chunks per progress point
            int progressStep = (int) (totalSize / 512.0f / (endProgress - startProgress)) + 1;
            int bytesRead;
            int written = 0;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // A cancel throws out of the loop; the finally still closes both streams and the
                // exception reaches the caller rather than the return 1.
                checkCancelled();
                outputStream.write(buffer, 0, bytesRead);
                written++;

                if (written % progressStep == 0) {
                    int progress = written / progressStep + startProgress;
                    if (progress < endProgress) {
                        setProgress(callback, progress);
                    }
                }
            }

            outputStream.flush();
            int reached = written / progressStep + startProgress;
            // Fills any gap left by a short stream. For example, reached 20 with end 27 emits 21
            // through 27, and the next line sends 27 again.
            if (reached < endProgress - 1) {
                reportRange(callback, reached, endProgress);
            }

            setProgress(callback, endProgress);
            return 0;
        } catch (FileNotFoundException e) {
            Logger.logWarnThrowable(e);
        } catch (IOException e) {
            Logger.logWarnThrowable(e);
        } finally {
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly((Closeable) inputStream);
        }

        return 1;
    }

    /**
     * Stores the value before notifying, so a thread that polls progress sees the same number the
     * callback receives.
     */
    private void setProgress(UpdateCallback callback, int progress) {
        this.progress = progress;

        if (callback != null) {
            callback.notifyProgress(progress);
        }
    }

    // Reports every progress point after start up to and including end
    private void reportRange(UpdateCallback callback, int start, int end) {
        for (int i = start; i < end; i++) {
            setProgress(callback, i + 1);
        }
    }

    // Allowed while the network type is unchanged or any network is available
    private boolean isNetworkAllowed(int networkType) {
        // Reads the level anew on each call. Started at 1 and now 0 gives false; now 2 gives true;
        // started at 0 and still 0 gives true.
        int currentNetworkType = this.config.getLevel();
        return currentNetworkType == networkType || currentNetworkType != 0;
    }

    /**
     * GETs the conf and parses it with readProperties. A non-200 status becomes an InitException
     * holding the status code, with the primary code when retryType is 0 and the secondary code
     * otherwise.
     */
    public static UpdateProperties fetchConf(Executor2 httpConfig, String url, int retryType) throws IOException, ErrorCodeException {
        Logger.logDebugf("Updater", "Get start");
        GetRequest getRequest = new GetRequest(url);
        HttpResponse response = httpConfig.execute(getRequest);

        try {
            int code = response.getStatusCode();

            if (code != 200) {
                InitException error = new InitException(String.valueOf(code));
                if (retryType == 0) {
                    error.setPrimaryCode();
                } else {
                    error.setSecondaryCode();
                }
                response.close();
                throw error;
            }

            return readProperties(response);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * The engine conf URL is derived from config.getDataDir() by getConfUrl with type 1. The
     * report records flag 1, the source and resolved URLs, and the time taken. If there is no URL,
     * the message tells whether the source itself was empty.
     */
    private UpdateProperties fetchEngineConf(Executor2 httpConfig, UploadReport report) throws IOException, ErrorCodeException {
        long startTime = System.currentTimeMillis();
        report.setFlags(report.getFlags() + 1);
        String resolvedConfUrl = this.config.getDataDir();
        report.setEngineConfUrl(resolvedConfUrl);
        String engineConfUrl = getConfUrl(resolvedConfUrl, 1);
        report.setResolvedConfUrl(engineConfUrl);

        if (TextUtils.isEmpty(engineConfUrl)) {
            String message = TextUtils.isEmpty(resolvedConfUrl) ? "get engine version failed." : "get engine conf url failed.";
            NetworkException error = new NetworkException(message);
            error.setPrimaryCode();
            throw error;
        }

        UpdateProperties engineConf = fetchConf(httpConfig, engineConfUrl, 0);
        report.setEngineConfCost(System.currentTimeMillis() - startTime);
        return engineConf;
    }

    /**
     * Same as fetchEngineConf but for the library: the source is config.getTempDir(), type 2, flag
     * 2, and errors carry the secondary code.
     */
    private UpdateProperties fetchLibConf(Executor2 httpConfig, UploadReport report) throws IOException, ErrorCodeException {
        Logger.logDebugf("Updater", "checkSLib start");
        long startTime = System.currentTimeMillis();
        report.setFlags(report.getFlags() + 2);
        String resolvedConfUrl = this.config.getTempDir();
        report.setLibConfUrl(resolvedConfUrl);
        String libConfUrl = getConfUrl(resolvedConfUrl, 2);
        report.setResolvedConfUrl(libConfUrl);

        if (TextUtils.isEmpty(libConfUrl)) {
            String message = TextUtils.isEmpty(resolvedConfUrl) ? "get siglib version failed." : "get siglib conf url failed.";
            NetworkException error = new NetworkException(message);
            error.setSecondaryCode();
            throw error;
        }

        UpdateProperties libConf = fetchConf(httpConfig, libConfUrl, 1);
        report.setLibConfCost(System.currentTimeMillis() - startTime);
        return libConf;
    }

    /**
     * With an available endpoint, the overloads that take the endpoint are used. Any type other
     * than 1 or 2 yields "", which callers turn into a NetworkException.
     */
    private String getConfUrl(String resolvedConfUrl, int type) {
        String confUrl;

        if (this.endpoint != null && this.endpoint.isAvailable()) {
            if (type == 1) {
                confUrl = this.config.getEnginePath(resolvedConfUrl, this.endpoint);
            } else if (type == 2) {
                confUrl = this.config.getSigLibPath(resolvedConfUrl, this.endpoint);
            } else {
                confUrl = "";
            }
        } else if (type == 1) {
            confUrl = this.config.getEnginePath(resolvedConfUrl);
        } else if (type == 2) {
            confUrl = this.config.getSigLibPath(resolvedConfUrl);
        } else {
            confUrl = "";
        }

        return confUrl;
    }

    /**
     * Wraps the body in a GZIPInputStream when Content-Encoding is "gzip". It then decodes with
     * the charset named after "charset=" in Content-Type, defaulting to utf-8; for example
     * "text/plain; charset=ISO-8859-1" gives ISO-8859-1. An unsupported charset name makes
     * InputStreamReader throw UnsupportedEncodingException, an IOException, to the caller.
     */
    public static UpdateProperties readProperties(HttpResponse response) throws IOException {
        Logger.logDebugf("Updater", "get Uf start");

        ResponseBody body = response.getBody();
        InputStream inputStream = body.openStream();

        if ("gzip".equals(body.getContentEncoding().getValue())) {
            inputStream = new GZIPInputStream(inputStream);
        }

        UpdateProperties properties = new UpdateProperties();
        InputStreamReader reader = null;

        try {
            String contentTypeValue = body.getContentType().getValue();
            String charset = "utf-8";

            // At least one character must precede "charset=", so a value that begins with it keeps
            // utf-8.
            Pattern pattern = Pattern.compile("^(.+?)charset=(.+?)$");
            Matcher matcher = pattern.matcher(contentTypeValue);
            if (matcher.find()) {
                String parsedCharset = matcher.group(2).trim();
                if (!TextUtils.isEmpty(parsedCharset)) {
                    charset = parsedCharset;
                }
            }

            reader = new InputStreamReader(inputStream, charset);
            properties.load(reader);
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly((Closeable) inputStream);
        }

        return properties;
    }

    /**
     * Turns the two confs into a plan. Null confs return null, which doUpdate treats as failure;
     * an empty conf throws ParseException2. A part is marked for install when its conf's
     * isNewVersion() is false: its MD5, URL, size and version are copied, and a temp file path is
     * built. Otherwise only the current location or version from config is kept.
     */
    private UpdateDescriptor buildUpdateInfo(UpdateCallback callback, UpdateProperties engineConf, UpdateProperties libConf) throws ErrorCodeException {
        if (engineConf == null || libConf == null) {
            Logger.logDebugf("Updater", "invalid params, engineConf = %s, libConf = %s", engineConf, libConf);
            return null;
        }

        if (engineConf.isEmpty()) {
            ParseException2 exception = new ParseException2("engine conf is empty.");
            exception.setPrimaryCode();
            throw exception;
        }

        if (libConf.isEmpty()) {
            ParseException2 exception = new ParseException2("siglib conf is empty.");
            exception.setSecondaryCode();
            throw exception;
        }

        UpdateDescriptor info = new UpdateDescriptor();
        // Tells the catch block which part failed; it turns false once the engine fields are read,
        // so any later ValidationException gets the secondary code.
        boolean isEngineConfError = true;
        info.setNew(false);
        info.setHasResult(false);

        try {
            if (!engineConf.isNewVersion()) {
                info.setPackageName(engineConf.getFileMd5());
                info.setAppName(engineConf.getRealUpdateUrl());
                info.setTime(engineConf.getFileSize());
                info.setNew(true);
                // The timestamp and the URL's last path segment are joined without a separator,
                // with "libsecm.so" when there is no segment; for example workDir /w at time 12345
                // gives /w/12345libsecm.so.
                info.setVirusName(workDir + File.separator + System.currentTimeMillis() + StringUtil.getLastPathSegment(info.getAppName(), "libsecm.so"));
                info.setPath(engineConf.getVersion());
            } else {
                info.setNew(false);
                info.setPath(this.config.getDataDir());
            }

            setProgress(callback, 10);

            isEngineConfError = false;
            if (!libConf.isNewVersion()) {
                info.setUpdateUrl(libConf.getFileMd5());
                info.setVirusDescription(libConf.getRealUpdateUrl());
                info.setFileSize(libConf.getFileSize());
                info.setHasResult(true);
                info.setTag(workDir + File.separator + System.currentTimeMillis() + StringUtil.getLastPathSegment(info.getVirusDescription(), "siglib.zip"));
                info.setVersion(libConf.getVersion());

                String fileType = libConf.getProperty("file_type");
                if (TextUtils.isEmpty(fileType)) {
                    // A library that needs updating must name its file_type, since the trimmed
                    // value is passed to installSignature.
                    throw new ValidationException("file_type can't be found");
                }

                info.setLabel(fileType.trim());
            } else {
                info.setHasResult(false);
                info.setVersion(this.config.getTempDir());
            }
        } catch (ValidationException e) {
            Logger.logWarnThrowable(e);
            ParseException2 exception = new ParseException2(e);
            if (isEngineConfError) {
                exception.setPrimaryCode();
            } else {
                exception.setSecondaryCode();
            }
            Logger.logWarnMessage("parse conf fail", exception.getMessage());
            throw exception;
        }

        return info;
    }

    /**
     * False when either hash is empty or the two differ. The comparison is exact, so the conf's
     * hash text must match HashEncoder's output in letter case too.
     */
    public static boolean verifyChecksum(String expectedHash, String fileName) {
        String actualHash = HashEncoder.hashFile(fileName);
        return !TextUtils.isEmpty(expectedHash) && !TextUtils.isEmpty(actualHash) && expectedHash.equals(actualHash);
    }

    /**
     * Builds the summary posted by checkUpdate, with the same null and empty rules as
     * buildUpdateInfo. isNew and status are 1 when the engine or library respectively needs
     * updating and 0 otherwise; sizes and versions are filled only for the parts that need it.
     */
    public static UpdateInfo toUpdateInfo(UpdateProperties engineConf, UpdateProperties libConf) throws ErrorCodeException {
        if (engineConf == null || libConf == null) {
            Logger.logDebugf("Updater", "engineConf = %s, libConf = %s", engineConf, libConf);
            return null;
        }

        if (engineConf.isEmpty()) {
            ParseException2 exception = new ParseException2("engine conf is empty.");
            exception.setPrimaryCode();
            throw exception;
        }

        if (libConf.isEmpty()) {
            ParseException2 exception = new ParseException2("siglib conf is empty.");
            exception.setSecondaryCode();
            throw exception;
        }

        UpdateInfo info = new UpdateInfo();
        boolean isEngineConfError = true;

        try {
            if (!engineConf.isNewVersion()) {
                info.time = engineConf.getFileSize();
                info.isNew = 1;
                info.path = engineConf.getVersion();
            } else {
                info.isNew = 0;
            }

            isEngineConfError = false;
            if (!libConf.isNewVersion()) {
                info.fileSize = libConf.getFileSize();
                info.status = 1;
                info.newVersion = libConf.getVersion();
            } else {
                info.status = 0;
            }

            Logger.logDebugf("Updater", "VLibUpdate: %d", info.status);
        } catch (Exception e) { // the conf getters throw ValidationException through @SneakyThrows
            Logger.logWarnThrowable(e);
            ParseException2 exception = new ParseException2(e);
            if (isEngineConfError) {
                exception.setPrimaryCode();
            } else {
                exception.setSecondaryCode();
            }
            throw exception;
        }

        return info;
    }

    /**
     * The stage is "2" once the library conf step has begun (flag 2), otherwise "1". A
     * MalformedURLException gets one code and any other exception another, and
     * UploadReport.Codes.build combines stage and code into the report's result code.
     */
    public static void reportException(Exception e, UploadReport report) {
        String resultCode;
        if (e instanceof MalformedURLException) {
            resultCode = "0202";
        } else {
            resultCode = "0201";
        }

        String stage = (report.getFlags() & 2) != 0 ? "2" : "1";
        report.setResultCode(UploadReport.Codes.build(stage, resultCode));

        String detail = report.getResultCode();
        UploadError error = new UploadError();
        error.setTime(System.currentTimeMillis());
        error.setException(e);
        error.setDetail(detail);
    }

    /**
     * The code was chosen where the exception was thrown, through setPrimaryCode or
     * setSecondaryCode.
     */
    public static void reportError(ErrorCodeException e, UploadReport report) {
        report.setResultCode(e.getCode());
        report.setResultMessage(e.getMessage());
    }

    /**
     * Every branch, the fallback included, calls notifyNone with the same callback.
     */
    private void reportFailure(UpdateCallback callback, Exception e) {
        if (e instanceof GeneralErrorException) {
            notifyNone(callback);
        } else if (e instanceof AuthException) {
            notifyNone(callback);
        } else if (e instanceof CryptoException) {
            notifyNone(callback);
        } else if (e instanceof NetworkException) {
            notifyNone(callback);
        } else if (e instanceof StorageException) {
            notifyNone(callback);
        } else if (e instanceof ParseException2) {
            notifyNone(callback);
        } else if (e instanceof InitException) {
            notifyNone(callback);
        } else if (e instanceof SocketTimeoutException) {
            notifyNone(callback);
        } else {
            notifyNone(callback);
        }
    }

    private void notifyNone(UpdateCallback callback) {
    }

    /**
     * Stage 1 marks the start of an update, 2 that nothing needs installing, and 3 that something
     * does.
     */
    public static void notifyProgressStage(UpdateCallback callback, int stage) {
        if (callback != null) {
            callback.notifyStage(stage);
        }
    }

    /**
     * what=1 carries the check result in obj and follows the what=0 message that checkUpdate sends
     * at the start.
     */
    public static void sendResult(UpdateHandler handler, UpdateInfo updateInfo) {
        if (handler != null && handler != null) {
            Message msg = new Message();
            msg.obj = updateInfo;
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    // Static entry points for callers outside this class
    public static void setProgressFor(Updater updater, UpdateCallback callback, int progress) {
        updater.setProgress(callback, progress);
    }

    /**
     * Blocks until the update ends. It returns -1 when another update is running or this one
     * fails, and otherwise the combined byte size of the two parts.
     */
    public static int runUpdateFor(Updater updater, UpdateCallback callback, UpdateSource source) {
        return updater.update(callback, source);
    }

    /**
     * Blocks until the check ends; returns null when another check is already running.
     */
    public static UpdateInfo checkUpdateFor(Updater updater, UpdateHandler handler) {
        return updater.parseConf(handler);
    }
}
