/*
 * Runs the one-time SDK start-up as a template: subclasses supply the environment, the checks and
 * the modules, while doInit fixes the order they run in. initSync hands doInit to a worker thread
 * through InitTask and returns the status it stored. doInit runs under a shared lock in three
 * stages: pre-init (context, logging, ScanEngine setup, optional data cleaning, hook), then the
 * checks followed by starting the engine, then initModule. A failure in any stage is logged and
 * returns -1; only full success sets the static initialized flag, records preferences and returns
 * 0.
 */
package com.sec.engine.antivirus;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sec.engine.core.PrefsStore;
import com.sec.engine.core.SdkContext;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.core.SdkModule;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.core.data.AssetUnzipper.UnzipStep;
import com.sec.engine.log.upload.LogSender;
import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.scan4.ScanStep;
import com.sec.engine.thread.ThreadUtils;
import com.sec.engine.thread.crash.CrashLogHook;
import com.sec.engine.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SdkInitializer2 {
    /**
     * Static, so it is shared by every subclass and instance; once true, later start-ups return 0
     * at once.
     */
    public static boolean initialized;
    public static WeakReference<Lock> lockRef;
    public static Lock fallbackLock;
    public InitHook hook;

    /**
     * Static entry point that InitTask uses to reach the private doInit.
     */
    public static int initOn(SdkInitializer2 initializer, Context secContext) {
        return initializer.doInit(secContext);
    }

    private int doInit(Context secContext) {
        // The flag is tested only after locking, so a second concurrent caller waits, then sees
        // initialized true and returns 0 with error code 1.
        Lock lock = obtainLock();
        lock.lock();
        try {
            if (initialized) {
                SdkSettings.setErrorCode(1);
                return 0;
            }
            String sessionId = SdkGlobals.getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                Logger.setTag("SECSDK-" + sessionId);
            }
            Log.println(3, "SECSDK", String.format("sdk version:%s", new Object[]{sessionId}));
            SdkModule env = null;
            try {
                if (secContext == null) {
                    throw new InitException("secContext = null");
                }
                // Falls back to the passed context when getApplicationContext returns null.
                Context tmp = secContext.getApplicationContext();
                if (tmp != null) {
                    secContext = tmp;
                }
                LogSender.init(secContext);
                SdkContext.initialize(secContext);
                SdkContext appContext = SdkContext.getInstance();
                if (appContext == null) {
                    throw new InitException("secContext = null");
                }
                env = createEnv(appContext);
                ScanEngine engine = ScanEngine.getInstance();
                engine.init(env);
                if (!ScanEngine.getInstance().shouldRun(2)) {
                    throw new InitException("secinit failed");
                }
                if (needsCleanData(env)) {
                    Logger.logDebug("SdkInitializer", "needCleanData");
                    cleanData(env);
                }
                this.hook = HookFactory.createHook();
                if (this.hook != null) {
                    this.hook.isBlocked(env);
                }
                // Writes false before the checks, and onInitialized writes true only after full
                // success, so a stored false marks a run that passed pre-init but did not finish.
                env.getPrefs().putBooleanApply("SECA_LAST_INIT_STATE", false, true);
            } catch (InitException e) {
                // Clearing env sends every pre-init failure to the single -1 return below.
                env = null;
                Logger.logWarn(e.getMessage());
            }
            if (env == null) {
                Logger.logWarn("preInit failed!");
                return -1;
            }
            boolean bDoInitSdk = false;
            try {
                // The checks run in this order and stop at the first failure; for example, a
                // failing license check logs "SEC init failed. code:1004", and the conf and
                // signature checks are skipped.
                if (!checkEnvironment()) {
                    throw new InitException(1003);
                }
                if (!checkLicense(env)) {
                    throw new InitException(1004);
                }
                if (!checkConf(env)) {
                    throw new InitException(1002);
                }
                if (!checkSignatures(env)) {
                    throw new InitException(1005);
                }
                List<ScanStep> modules = getModules();
                ScanEngine.getInstance().start(env, modules);
                bDoInitSdk = true;
            } catch (InitException e2) {
                Logger.logWarn(e2.getMessage());
            }
            if (!bDoInitSdk) {
                Logger.logWarn("doInitSdk failed!");
                return -1;
            }
            boolean bDoInitModule = false;
            try {
                // initModule can fail by throwing or by returning false, and both lead to -1;
                // initialized stays false, so a later call runs the whole sequence again.
                bDoInitModule = initModule(env);
            } catch (InitException e22) {
                Logger.logWarn(e22.getMessage());
            }
            if (!bDoInitModule) {
                Logger.logWarn("doInitModule failed!");
                return -1;
            }
            // The flag is set before onInitialized runs, so the hook callback already sees
            // start-up as done.
            initialized = true;
            onInitialized(env);
            SdkSettings.setErrorCode(0);
            return 0;
        } finally {
            // The lock is released on every return, including the early ones.
            lock.unlock();
        }
    }

    public final int initSync(Context secContext) {
        // The status starts at -1, so the caller gets -1 if the task never stores a value.
        AtomicInteger status = new AtomicInteger(-1);
        ThreadUtils.startAndWait("thread2", new InitTask(this, secContext, status), new CrashLogHook(SdkGlobals.getDeviceId()));
        return status.get();
    }

    public abstract SdkModule createEnv(SdkContext sdkContext);

    public abstract boolean needsCleanData(SdkModule sdkModule);

    public abstract void cleanData(SdkModule sdkModule);

    public abstract boolean checkEnvironment();

    public abstract boolean checkLicense(SdkModule sdkModule);

    public abstract boolean checkConf(SdkModule sdkModule);

    public abstract List<UnzipStep> getCheckers();

    /**
     * The default adds no modules when the engine is started.
     */
    public List<ScanStep> getModules() {
        return new ArrayList();
    }

    public abstract boolean checkSignatures(SdkModule sdkModule);

    public abstract String getVersion();

    public abstract boolean initModule(SdkModule sdkModule) throws InitException;

    public void onInitialized(SdkModule env) {
        PrefsStore prefsStore = env.getPrefs();
        // Stores getVersion under SECA_DATA_VERSION and marks the last start-up as successful
        // before notifying the hook.
        prefsStore.putStringApply("SECA_DATA_VERSION", getVersion(), true);
        prefsStore.putBooleanApply("SECA_LAST_INIT_STATE", true, true);
        if (this.hook != null) {
            this.hook.onInitDone(env);
        }
    }

    // Shared lock held weakly; falls back to a strong lock if the weak one keeps getting collected
    public static synchronized Lock obtainLock() {
        Lock lock;
        synchronized (SdkInitializer2.class) {
            // Once a fallback lock exists, it is returned on every later call.
            if (fallbackLock != null) {
                lock = fallbackLock;
            } else {
                Lock lockObj = null;
                // Each attempt wraps a new ReentrantLock in a weak reference and reads it back; up
                // to three attempts are made before the fallback is used.
                for (int i = 0; i < 3; i++) {
                    if (lockRef == null || lockRef.get() == null) {
                        lockRef = new WeakReference(new ReentrantLock());
                    }
                    lockObj = (Lock) lockRef.get();
                    if (lockObj != null) {
                        break;
                    }
                }
                if (lockObj == null) {
                    fallbackLock = new ReentrantLock();
                    lock = fallbackLock;
                } else {
                    lock = lockObj;
                }
            }
        }
        return lock;
    }
}
