/*
 * Coordinates app scans. The constructor wires a config, a chained cloud request, a result cache
 * and an executor, pushes scan options into the engine callback, and registers listeners that
 * clear or resize the cache when signatures or engine state change. Source scans go through
 * scanInternal, which stops any running dispatcher, waits on taskFinished until
 * TaskCompletionListener clears currentTask, then builds and starts a new one under lock.
 * Single-file scans run synchronously through scanFile. Both paths drop bit 4 when cloud is
 * unavailable and pass the mode through checkScanType.
 */
package com.sec.engine.scan2;

import android.content.Context;
import android.text.TextUtils;

import com.sec.engine.core.SdkCallback;
import com.sec.engine.core.SdkListener;
import com.sec.engine.core.SdkModule;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.log.upload.LogSender;
import com.sec.engine.virusdesc.cache.VirusDescLoader;
import com.sec.engine.apkscan.PackageScanner;
import com.sec.engine.apkscan.ScanTarget;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.cloud.scan.CloudRequest;
import com.sec.engine.cloud.binary.BinaryScanRequest;
import com.sec.engine.cloud.json.JsonScanRequest;
import com.sec.engine.config3.EngineConfig;
import com.sec.engine.scan.flags.FlagChecker;
import com.sec.engine.scan.filter.NameFilter;
import com.sec.engine.scan.filter.NameMatcher;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.FileHashEntry;
import com.sec.engine.scan.report.PairReport;
import com.sec.engine.e.a.skip.SkipRecord;
import com.sec.engine.e.a.skip.SkipRecordList;
import com.sec.engine.e.a.skip.SkipRecordStore;
import com.sec.engine.e.a.skip.SkipScanner;
import com.sec.engine.search.AppSource;
import com.sec.engine.scan3.EngineAdapter;
import com.sec.engine.scan3.ScanDispatcher2;
import com.sec.engine.scan3.ScanExecutor;
import com.sec.engine.scan3.ScanFlagCollector;
import com.sec.engine.scan.util.FuncIdMapper;
import com.sec.engine.scan.util.PatternRules;
import com.sec.engine.scan.util.ScanDispatcher;
import com.sec.engine.security.AVLA;
import com.sec.engine.security.ScanOptions;
import com.sec.engine.util.Logger;
import com.sec.engine.util.NetworkUtils;
import com.sec.engine.util.PackageUtil;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public final class ScanManager extends ScanEngine implements ScanController {
    /**
     * Skip-record store: getTaskState builds its index, saveRecord writes to it, and
     * refreshSignatures hands it to SkipScanner.
     */
    public final SkipRecordStore scanner;
    public final ScanConfig scanConfig;
    /**
     * Set true at construction; isCloudAvailable reports false whenever it is false.
     */
    public volatile boolean running;
    public final Context context;
    /**
     * Not final: setEngineCallback replaces it and also repoints the executor's listener, so both
     * keep using the same callback.
     */
    public ScanEnvironment engineCallback;
    public final EngineConfig engineSettings;
    public final CloudRequest scanPolicy;
    public final CacheManager resultCache;
    public final ScanExecutor taskDispatcher;
    public final ScanDispatcher timeRecorder;
    /**
     * Guards currentTask. taskFinished is its condition and is signalled by TaskCompletionListener
     * after it clears currentTask.
     */
    public final ReentrantLock lock;
    public final Condition taskFinished;
    public final PatternRules summary;
    public final ScanFlagCollector statistics;
    /**
     * The dispatcher of the running source scan, or null when none is running. scanInternal and
     * TaskCompletionListener write it under lock.
     */
    public ScanDispatcher2 currentTask;

    public ScanManager(SdkModule appContext, ScanConfig scanSettings) {
        super(appContext);
        this.scanner = new SkipRecordStore(appContext);
        this.scanConfig = scanSettings;
        this.running = true;
        this.context = appContext.getContext();
        // engineCallback must exist before the executor is built and before pushEngineConfig runs,
        // since both use it.
        this.engineCallback = new EngineAdapter(this);
        this.engineSettings = new EngineConfig(getConfig());
        this.scanPolicy = new BinaryScanRequest(appContext, this.engineSettings);
        // The binary request is the head and the JSON request is set as its chain. Only the head
        // is kept in scanPolicy and handed to the executor and dispatchers.
        this.scanPolicy.setChain(new JsonScanRequest(appContext, this.engineSettings));
        appContext.onSetup(new EngineStateListener());
        setListener(new SignatureUpdateListener());
        String[] buildParams = new String[]{AVLA.getInstance().getEngineVersion(), AVLA.getInstance().getSigLibVersion()};
        this.resultCache = new CacheManager(this.context, this.engineSettings, buildParams);
        this.taskDispatcher = new ScanExecutor(this, this.engineCallback, this.resultCache, this.engineSettings, this.scanPolicy);
        // Options are pushed before the hash is read on the next line, so the hash registered with
        // the cache is read after the callback has received the current options.
        pushEngineConfig();
        this.resultCache.addRemote(this.engineCallback.getConfigHash());
        this.timeRecorder = new ScanDispatcher(this.resultCache);
        this.lock = new ReentrantLock();
        this.taskFinished = this.lock.newCondition();
        // A missing or non-object value yields empty rules instead of null, so summary always
        // holds a PatternRules object.
        Object content = this.engineSettings.getValue("risk.local.description.all");
        this.summary = new PatternRules(content instanceof JSONObject ? (JSONObject) content : new JSONObject());
        ScanHelper.initEngineWithStats(this, appContext, scanSettings);
        FuncIdMapper.register(this);
        this.statistics = new ScanFlagCollector();
        this.resultCache.loadAppInfos();
        NameFilter.instance().configure(this.engineSettings);
    }

    /**
     * Static accessors that give other classes the manager's lock, condition, callback, cache,
     * config and cloud request.
     */
    public static ReentrantLock lockOf(ScanManager manager) {
        return manager.lock;
    }

    /**
     * Sets currentTask to null and always returns null. It does not signal taskFinished, so a
     * waiter in scanInternal notices the change only when its one-second wait times out.
     */
    public static ScanDispatcher2 clearCurrentTask(ScanManager manager) {
        manager.currentTask = null;
        return null;
    }

    public static Condition taskFinishedOf(ScanManager manager) {
        return manager.taskFinished;
    }

    public static ScanEnvironment engineCallbackOf(ScanManager manager) {
        return manager.engineCallback;
    }

    public static CacheManager resultCacheOf(ScanManager manager) {
        return manager.resultCache;
    }

    public static EngineConfig engineSettingsOf(ScanManager manager) {
        return manager.engineSettings;
    }

    public static CloudRequest scanPolicyOf(ScanManager manager) {
        return manager.scanPolicy;
    }

    @Override
    public final synchronized int startScan(int scanMode, AppSource source, ScanHandler callback) {
        return ScanHelper.scanWithStats(this, scanMode, source, callback);
    }

    @Override
    public final synchronized int cancelScan() {
        // Returns -1 when nothing is running. Otherwise it asks the dispatcher to stop with code 1
        // and returns 0 without waiting; currentTask is cleared later by TaskCompletionListener.
        return cancelCurrentTask();
    }

    @Override
    public final AppSession scanSingleFile(int scanMode, AppSession request) {
        return ScanHelper.scanFileWithStats(this, scanMode, request);
    }

    /**
     * Submits the source with the configured cloud size limit only when shouldRun(1) passes; it
     * returns true either way.
     */
    public final boolean submitTask(AppSource source) {
        if (!com.sec.engine.scan4.ScanEngine.getInstance().shouldRun(1)) {
            return true;
        }
        long cloudMaxSizeBytes = this.engineSettings.getCloudMaxSizeBytes();
        this.timeRecorder.submit(source, cloudMaxSizeBytes);
        return true;
    }

    @Override
    public final String resolvePath(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        if (PatternRules.isRiskAndroid(packageName)) {
            return this.summary.match(packageName);
        }
        VirusDescLoader descLoader = VirusDescLoader.getInstance(this);
        if (descLoader == null) {
            return null;
        }
        return descLoader.getVirusDescription2(packageName);
    }

    @Override
    public final boolean isReady() {
        return this.scanConfig.isCloudEnabled();
    }

    @Override
    public final void enrichResult(AppSession result) {
        if (result == null) {
            return;
        }
        result.getTaskState().setName(this.statistics.getNetworkFlagIds());
        result.getTaskState().setLabel(this.statistics.getCloudFlagIds());
    }

    /**
     * Builds fresh options from the config's scan option and category mask and applies them to the
     * current callback. Does nothing while the callback is null.
     */
    private synchronized void pushEngineConfig() {
        if (this.engineCallback != null) {
            ScanOptions engineOptions = new ScanOptions();
            engineOptions.setScanMode(this.engineSettings.getScanOpt());
            engineOptions.setCategoryMask(this.engineSettings.getCategory());
            this.engineCallback.applyConfig(engineOptions);
        }
    }

    public final CacheManager getResultCache() {
        return this.resultCache;
    }

    public final void cacheResult(AppSession request) {
        CacheManager resultCache = this.resultCache;
        if (resultCache != null) {
            resultCache.checkCache(request);
        }
    }

    /**
     * Swaps the callback, repoints the executor at it and re-applies options, all under the
     * monitor, so pushEngineConfig applies to the new callback.
     */
    public final synchronized void setEngineCallback(ScanEnvironment callback) {
        this.engineCallback = callback;
        this.taskDispatcher.setListener(callback);
        pushEngineConfig();
    }

    /**
     * Returns PackageUtil.infoFlags only when the extra-output setting has mode flag 1; otherwise
     * returns 0.
     */
    public final int getStatus() {
        if (this.engineSettings.getExtraOutput().hasModeFlag(1)) {
            return PackageUtil.infoFlags;
        }
        return 0;
    }

    @Override
    public final void onEngineReady() {
        this.statistics.collectFlags();
        super.onEngineReady();
    }

    /**
     * Registered through setListener. On start it resets the cloud request, removes the cache's
     * remote entry for the current signature-library version and evicts every cached result.
     */
    public final class SignatureUpdateListener implements SdkListener {
        public SignatureUpdateListener() {
        }

        @Override
        public final void onStarted() {
            ScanManager.this.scanPolicy.reset();
            ScanManager.this.resultCache.removeRemote(AVLA.getInstance().getSigLibVersion());
            ScanManager.this.resultCache.evictAll();
        }

        @Override
        public final void onMessage(String message) {
            ScanManager.this.resultCache.removeFromRemote(message);
        }
    }

    /**
     * Registered through SdkModule.onSetup. It re-applies options and, only when the config hash
     * changed, registers the new hash and empties the cache. Cache size, cloud request settings
     * and the name filter are refreshed on every call.
     */
    public final class EngineStateListener implements SdkCallback {
        public EngineStateListener() {
        }

        @Override
        public final void invoke() {
            if (ScanManager.updateEngineConfig(ScanManager.this, ScanManager.this.engineCallback)) {
                ScanManager.this.resultCache.addRemote(ScanManager.this.engineCallback.getConfigHash());
                ScanManager.this.resultCache.evictAll();
            }
            ScanManager.this.resultCache.setCacheSize(ScanManager.this.engineSettings.getCacheMaxRecord());
            ScanManager.this.scanPolicy.configure(ScanManager.this.engineSettings);
            NameFilter.instance().configure(ScanManager.this.engineSettings);
        }
    }

    private synchronized int scanInternal(int scanMode, AppSource source, ScanHandler callback) {
        // The mode is validated and narrowed before any task is touched. For example, mode 6 with
        // cloud unavailable becomes 6 & -5 = 2, mode 4 returns -4, and a mode with neither bit 2
        // nor bit 4 returns -3.
        if (isScanTypeInvalid(scanMode)) {
            Logger.logWarnf("ScanManager", "unknown scan type: %d", scanMode);
            return -3;
        }
        if (!isCloudAvailable()) {
            if (scanMode == 4) {
                Logger.logWarn("cloud scan is not available");
                return -4;
            }
            if ((scanMode & 4) != 0) {
                scanMode &= -5;
            }
        }
        // checkScanType may return -7, which has neither bit 2 nor bit 4 set (-7 & 6 == 0), so
        // that case also returns -3.
        int resolvedType = checkScanType(scanMode);
        if (isScanTypeInvalid(resolvedType)) {
            return -3;
        }
        this.lock.lock();
        try {
            // Stops the running dispatcher with code 2 and waits until TaskCompletionListener
            // clears currentTask. await releases the lock so the listener can take it, and the
            // one-second timeout re-checks currentTask even if a signal is missed. Interrupts are
            // logged and the wait continues.
            if (this.currentTask != null) {
                this.currentTask.stopScan(2);
                while (this.currentTask != null) {
                    try {
                        this.taskFinished.await(1000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException exception) {
                        Logger.logWarnThrowable(exception);
                    }
                }
            }
        } finally {
            this.lock.unlock();
        }
        // Built outside the lock. TaskCompletionListener is the sweeper that later clears
        // currentTask, and NameMatcher receives this app's own package name.
        ScanDispatcher2.Builder dispatcherBuilder = new ScanDispatcher2.Builder();
        dispatcherBuilder.withSdkModule(this).withCloudScanConf(this.engineSettings).withScanType(resolvedType).withDataSource(source).withScanCallback(callback).withLocalScanner(this.engineCallback).withCacheManager(this.resultCache).withScanFilter(new NameMatcher(this.context.getPackageName())).withScanSettings(this.scanConfig).withCloudQueryHandle(this.scanPolicy).withSweeper(new TaskCompletionListener(this));
        this.lock.lock();
        try {
            // Assignment and start happen under the same lock the listener takes, so it cannot
            // clear currentTask between the two steps.
            this.currentTask = dispatcherBuilder.build();
            this.currentTask.startScan();
            return 0;
        } finally {
            this.lock.unlock();
        }
    }

    private int cancelCurrentTask() {
        this.lock.lock();
        try {
            if (this.currentTask == null) {
                return -1;
            }
            this.currentTask.stopScan(1);
        } finally {
            this.lock.unlock();
        }
        return 0;
    }

    private boolean isCloudAvailable() {
        // True only if the SDK is enabled, running is true, the config has a cloud-availability
        // checker whose flag 0 is not set, and the network is available. A null config or a null
        // checker counts as unavailable.
        boolean deviceReady = SdkSettings.isEnabled();
        EngineConfig engineSettings = this.engineSettings;
        FlagChecker flagChecker = engineSettings != null ? engineSettings.getCloudAvailable() : null;
        return deviceReady && this.running && flagChecker != null && !flagChecker.isFlagSet(0) && NetworkUtils.isNetworkAvailable(this.context);
    }

    public static int checkScanType(int scanMode) {
        // Returns -7 when shouldRun(6) fails. Otherwise it clears bit 4 if shouldRun(4) fails and
        // bit 2 if shouldRun(3) fails. For example, mode 6 with only shouldRun(3) failing gives 4.
        if (!com.sec.engine.scan4.ScanEngine.getInstance().shouldRun(6)) {
            return -7;
        }
        int resolvedType = scanMode;
        // -5 is ~4 and -3 is ~2, so each mask clears one bit and keeps the rest.
        if ((scanMode & 4) != 0 && !com.sec.engine.scan4.ScanEngine.getInstance().shouldRun(4)) {
            resolvedType = scanMode & -5;
        }
        if ((scanMode & 2) != 0 && !com.sec.engine.scan4.ScanEngine.getInstance().shouldRun(3)) {
            resolvedType &= -3;
        }
        Logger.logDebugf("ScanManager", "after check funcstate, real scan type is %d", Integer.valueOf(resolvedType));
        return resolvedType;
    }

    public static boolean isScanTypeInvalid(int scanType) {
        // A mode is invalid when neither bit 2 nor bit 4 is set; other bits are ignored, so 1 is
        // invalid and 3 is valid.
        return (scanType & 6) == 0;
    }

    /**
     * Returns true only after applying new options because the callback's hash differs from the
     * hash of freshly built options. Returns false for a null callback or equal hashes. The
     * options go to manager.engineCallback, which is the same callback EngineStateListener passes
     * in.
     */
    public static boolean updateEngineConfig(ScanManager manager, ScanEnvironment callback) {
        if (callback != null) {
            ScanOptions sharedOptions = new ScanOptions();
            sharedOptions.setScanMode(manager.engineSettings.getScanOpt());
            sharedOptions.setCategoryMask(manager.engineSettings.getCategory());
            if (!TextUtils.equals(callback.getConfigHash(), sharedOptions.getOptionsHash())) {
                manager.engineCallback.applyConfig(sharedOptions);
                return true;
            }
        }
        return false;
    }

    /**
     * Scans one file synchronously. Returns null on an empty path, a missing file or a directory,
     * a cloud-only mode without cloud, or an invalid resolved mode.
     */
    public static AppSession scanFile(ScanManager manager, int scanMode, AppSession request) {
        ScanTarget scanTarget = new ScanTarget(manager.context);
        scanTarget.setApkPath(request.getApkInfo().getApkPath());
        scanTarget.setPackageName(request.getApkInfo().getDataDir());
        scanTarget.setInstalled(request.getApkInfo().isInstalled());
        PackageScanner.scanPackage(scanTarget, request);
        // The path is read only after scanPackage has run with the request.
        String scanPath = request.getApkInfo().getApkPath();
        if (TextUtils.isEmpty(scanPath)) {
            Logger.logWarn("can not find the path, failed");
            return null;
        }
        File scanFile = new File(scanPath);
        if (!scanFile.exists() || scanFile.isDirectory()) {
            Logger.logWarnf("ScanManager", "file : %s is not exist, or is a directory path", scanPath);
            return null;
        }
        if (!manager.isCloudAvailable()) {
            if (scanMode == 4) {
                Logger.logWarn("cloud scan is not available");
                return null;
            }
            if ((scanMode & 4) != 0) {
                scanMode &= -5;
            }
        }
        int resolvedType = checkScanType(scanMode);
        if (isScanTypeInvalid(resolvedType)) {
            return null;
        }
        // The resolved mode is stored on the session before dispatch.
        request.getTaskState().setScanType(resolvedType);
        AppSession result = null;
        // Modes 2 and 4 scan without a latch, and 6 uses a CountDownLatch of 2. Any other valid
        // value, such as 3 or 7, is only logged and leaves result null.
        switch (resolvedType) {
            case 2:
            case 4:
                result = manager.taskDispatcher.scanMeta(request, resolvedType, null);
                break;
            case 6:
                CountDownLatch latch = new CountDownLatch(2);
                result = manager.taskDispatcher.scanMeta(request, resolvedType, latch);
                break;
            default:
                Logger.logWarnf("ScanManager", "unknown scan type: %d", resolvedType);
                break;
        }
        // Enrichment follows bit 2 and runs on the request even when result is null.
        if ((resolvedType & 2) != 0) {
            manager.enrichResult(request);
        }
        // Post-processing runs only for a result with a task. It sets the name from resolvePath of
        // the request task's token, dispatches events bounded by the configured MD5 size, uploads
        // when special flags are set, and sends a pair report.
        if (result != null && result.getTask() != null) {
            request.getTask().setName(manager.resolvePath(request.getTask().getToken()));
            result.dispatchEvents(manager.engineSettings.getExtraOutput(), manager.engineSettings.getMd5MaxSize());
            if (result.hasSpecialFlags()) {
                LogSender.submit(result.createLoader());
            }
            PairReport.sendPairIfCloud(result);
        }
        return result;
    }

    public final void refreshSignatures() {
        SkipScanner.scanAndRecord(this, this.scanner, this.resultCache);
    }

    public static SkipRecordList getTaskState(ScanManager manager) {
        return manager.scanner.buildIndex();
    }

    public static void prepareEngine(SdkModule engine, ScanConfig scanSettings) {
    }

    public final boolean saveRecord(SkipRecord info) {
        return this.scanner.saveRecord(info);
    }

    /**
     * Static entry used by ScanHelper to reach the private scanInternal after the report label is
     * recorded.
     */
    public static int scanWithCallback(ScanManager manager, int scanMode, AppSource source, ScanHandler callback) {
        return manager.scanInternal(scanMode, source, callback);
    }

    /**
     * Looks up the cache entry for a file hash and returns its value, or null when no entry
     * exists.
     */
    public final String getCachedValue(String fileHash) {
        FileHashEntry sessionObj = this.resultCache.getListener(fileHash);
        if (sessionObj == null) {
            return null;
        }
        return sessionObj.getValue();
    }

    /**
     * Goes through ScanHelper, so the config filter is applied unless ConfigUtils.isFlagDisabled()
     * is true.
     */
    public final SkipRecordList getTaskSnapshot() {
        return ScanHelper.fetchTaskSnapshot(this);
    }
}
