/*
 * Public entry point over AvEngineLocalFacade. The static initEngine runs the synchronous factory
 * and sets a process-wide flag, and every other call checks that flag first, returning null or a
 * not-initialized result before it touches the engine. Scan calls mask the requested type with 6,
 * wrap the caller's callback, pick an InstalledPackageSource, a PathSource or a CompositeSource of
 * both, and map the engine's int code to an OperationResult. Single-item scans return a
 * ScanResultAdapter, or null when the session is missing or carries a nonzero error code.
 */
package com.sec.engine.security;

import android.content.Context;

import com.sec.engine.SecAvCheckUpdateCallback;
import com.sec.engine.SecAvUpdateCallback;
import com.sec.engine.SecScanCallback;
import com.sec.engine.SecScanResult;
import com.sec.engine.antivirus.AvEngineLocalFacade;
import com.sec.engine.core.SdkContext;
import com.sec.engine.manager.update.AvUpdateTask;
import com.sec.engine.scan.ScanCallbackAdapter;
import com.sec.engine.scan.UpdateCallbackAdapter;
import com.sec.engine.result.ScanResultAdapter;
import com.sec.engine.scan2.ScanHandler;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.search.AppSource;
import com.sec.engine.search.CompositeSource;
import com.sec.engine.search.InstalledPackageSource;
import com.sec.engine.search.PathSource;
import com.sec.engine.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SecEngineFacade {
    /**
     * Static, so every instance sees the same value; it is set only after a zero init result and
     * is never cleared.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AvEngineLocalFacade engine = new AvEngineLocalFacade();

    /**
     * The byte argument is ignored; this is the constructor the holder uses.
     */
    public SecEngineFacade(byte marker) {
        this();
    }

    public static SecEngineFacade getInstance() {
        return FacadeInstanceHolder.get();
    }

    /**
     * Runs the same checks as scanFile below but calls engine.scanFile, where scanFile calls
     * engine.scanPackage. It returns null when uninitialized, when the type masks to 0 or when
     * hasScanError rejects the session.
     */
    public final SecScanResult scanFileResult(int scanType, String path) {
        if (!initialized.get()) {
            return null;
        }
        int type = resolveScanType(scanType);
        if (type == 0) {
            return null;
        }
        AppSession scanPackage = this.engine.scanFile(type, path);
        return hasScanError(scanPackage) ? null : new ScanResultAdapter(scanPackage);
    }

    /**
     * Returns the engine's getEngineVersion value, while getEngineVersionName returns
     * getSigLibVersion.
     */
    public final String getSignatureVersion() {
        return this.engine.getEngineVersion();
    }

    public final String getEngineVersionName() {
        return this.engine.getSigLibVersion();
    }

    public final int getStatusCode() {
        return this.engine.getEngineState();
    }

    public SecEngineFacade() {
    }

    /**
     * A zero result sets the flag and returns success; 1 returns repeated without setting the
     * flag, so a later call runs initSync again; any other code returns failed.
     */
    public static OperationResult initEngine(Context context) {
        if (initialized.get()) {
            return OperationResult.repeated();
        }
        int result = new SecurityEngineFactory().initSync(context);
        if (result == 0) {
            initialized.set(true);
        }
        if (result == 0) {
            return OperationResult.success();
        }
        return result != 1 ? OperationResult.failed() : OperationResult.repeated();
    }

    public final int getInitCode() {
        return this.engine.getUpdateState();
    }

    /**
     * Maps -5, 0, -3 and -2 to their results and everything else, positive codes included, to
     * failed; 1, for example, becomes failed with code -1.
     */
    public static OperationResult toResult(int code) {
        if (code == -5) {
            return OperationResult.notInitialized();
        }
        if (code == 0) {
            return OperationResult.success();
        }
        if (code == -3) {
            return OperationResult.busy("repeated: please try again until the last action finished");
        }
        return code != -2 ? OperationResult.failed() : OperationResult.authFailed();
    }

    /**
     * Keeps only the bits worth 2 and 4: 7 gives 6, 5 gives 4, and 1 gives 0, which is logged and
     * rejected. Callers pass on this masked value, not the original.
     */
    public static int resolveScanType(int scanType) {
        int type = scanType & 6;
        if (type != 0) {
            return type;
        }
        Logger.logWarnf("scan", "unknown scan type: %d", Integer.valueOf(scanType));
        return 0;
    }

    /**
     * The checks run in this order, so an uninitialized facade reports not-initialized even when
     * the callback is also null.
     */
    public final OperationResult scanAsync(int scanType, SecScanCallback secScanCallback, boolean includeSystem) {
        if (!initialized.get()) {
            return OperationResult.notInitialized();
        }
        if (secScanCallback == null) {
            return OperationResult.invalidArgument("illegal argument: scanListener is null");
        }
        int type = resolveScanType(scanType);
        if (type == 0) {
            return OperationResult.invalidArgument("illegal argument: scanType is invalidate");
        }
        SdkContext sdkContext = SdkContext.getInstance();
        return dispatchAction(type, new InstalledPackageSource(sdkContext, includeSystem, type), new ScanCallbackAdapter(secScanCallback));
    }

    /**
     * The package source is added before the path source, and the list goes to PathSource without
     * the null or empty check that scanDirs makes.
     */
    public final OperationResult scanWithFilter(int scanType, SecScanCallback secScanCallback, List<String> list, boolean includeSystem) {
        if (!initialized.get()) {
            return OperationResult.notInitialized();
        }
        if (secScanCallback == null) {
            return OperationResult.invalidArgument("illegal argument: scanListener is null");
        }
        int type = resolveScanType(scanType);
        if (type == 0) {
            return OperationResult.invalidArgument("illegal argument: scanType is invalidate");
        }
        SdkContext sdkContext = SdkContext.getInstance();
        InstalledPackageSource installedPackageSource = new InstalledPackageSource(sdkContext, includeSystem, type);
        PathSource pathSource = new PathSource(list, type);
        List<AppSource> sources = new ArrayList<>();
        sources.add(installedPackageSource);
        sources.add(pathSource);
        return dispatchAction(type, new CompositeSource(sources), new ScanCallbackAdapter(secScanCallback));
    }

    /**
     * A null or empty list is rejected before the callback and type checks, so with both a null
     * list and a null callback the message names dirs.
     */
    public final OperationResult scanDirs(int scanType, List<String> list, SecScanCallback secScanCallback) {
        if (!initialized.get()) {
            return OperationResult.notInitialized();
        }
        if (list != null) {
            if (!list.isEmpty()) {
                if (secScanCallback == null) {
                    return OperationResult.invalidArgument("illegal argument: scanListener is null");
                }
                int type = resolveScanType(scanType);
                if (type == 0) {
                    return OperationResult.invalidArgument("illegal argument: scanType is invalidate");
                }
                return dispatchAction(type, new PathSource(list, type), new ScanCallbackAdapter(secScanCallback));
            }
        }
        return OperationResult.invalidArgument("illegal argument: dirs is null or empty");
    }

    public final SecScanResult scanFile(int scanType, String path) {
        if (!initialized.get()) {
            return null;
        }
        int type = resolveScanType(scanType);
        if (type == 0) {
            return null;
        }
        AppSession scanPackage = this.engine.scanPackage(type, path);
        return hasScanError(scanPackage) ? null : new ScanResultAdapter(scanPackage);
    }

    public final OperationResult checkUpdate(SecAvCheckUpdateCallback secAvCheckUpdateCallback) {
        if (!initialized.get()) {
            return OperationResult.notInitialized();
        }
        if (secAvCheckUpdateCallback == null) {
            return OperationResult.invalidArgument("illegal argument: SecAvCheckUpdateCallback is null");
        }
        return toResult(this.engine.checkUpdate(new UpdateCallbackAdapter(secAvCheckUpdateCallback)));
    }

    public final OperationResult update(SecAvUpdateCallback secAvUpdateCallback) {
        if (!initialized.get()) {
            return OperationResult.notInitialized();
        }
        if (secAvUpdateCallback == null) {
            return OperationResult.invalidArgument("illegal argument: updateCallback is null");
        }
        return toResult(this.engine.update(new UpdateCallbackAdapter(secAvUpdateCallback)));
    }

    /**
     * Here -3 maps to illegalArgument (code -6), whereas toResult maps -3 to busy; -1 and any
     * positive code map to failed.
     */
    private OperationResult dispatchAction(int type, AppSource source, ScanHandler handler) {
        switch (this.engine.scanWithCallback(type, source, handler)) {
            case -5:
                return OperationResult.notInitialized();
            case -4:
                return OperationResult.networkError();
            case -3:
                return OperationResult.illegalArgument();
            case -2:
                return OperationResult.authFailed();
            case 0:
                return OperationResult.success();
            default:
                return OperationResult.failed();
        }
    }

    public final void registerCallback(AvUpdateTask avUpdateTask) {
        this.engine.setUpdateConfig(avUpdateTask);
    }

    /**
     * A null session counts as an error; otherwise only a zero load-task code means success, and a
     * code of 3, for example, is logged as "error code:3" and returns true.
     */
    public static boolean hasScanError(AppSession appSession) {
        if (appSession == null) {
            Logger.logWarnMessage("AVI", "scanMeta is null");
            return true;
        }
        int secErrCode = appSession.getLoadTask().getErrorCode();
        boolean hasError = secErrCode != 0;
        if (!hasError) {
            return false;
        }
        Logger.logWarnf("AVI", "error code:%s", String.valueOf(secErrCode));
        return true;
    }

    public static final class FacadeInstanceHolder {
        public static final SecEngineFacade instance = new SecEngineFacade((byte) 0);

        public static SecEngineFacade get() {
            return instance;
        }
    }
}
