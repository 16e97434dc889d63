/*
 * A singleton that owns the default identifier collector and a worker executor. scheduleCollect
 * reads "sdk.fb.fs" from the first registered module's config and checks bit 2. If the bit is set,
 * it queues a CollectTask, which runs AidCollector.collectIfDue on the executor instead of the
 * caller's thread.
 */
package com.sec.engine.report;

import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.executor.WorkerPoolExecutor;

import java.util.concurrent.Executor;

/**
 * 反馈管理器
 */
public final class FeedbackManager {
    /**
     * 设备标识收集执行器
     */
    public static final Executor executor = new WorkerPoolExecutor("aid_collect_thread");
    public final AidCollector collector;

    public static final class ManagerHolder {
        public static final FeedbackManager instance = new FeedbackManager();

        public static FeedbackManager getInstance() {
            return instance;
        }
    }

    public static FeedbackManager getInstance() {
        return ManagerHolder.getInstance();
    }

    public FeedbackManager() {
        collector = new DefaultAidCollector();
    }

    public static AidCollector getCollector(final FeedbackManager manager) {
        return manager.collector;
    }

    /**
     * Returns -1 for non-strings, empty strings or text that does not parse. Because -1 has every
     * bit set, such a value passes the bit-2 test in scheduleCollect.
     */
    public static long parseLongOrNegative(Object o) {
        if (!(o instanceof String)) {
            return -1;
        }
        String str = (String) o;
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            e.getMessage();
            return -1;
        }
    }

    public final void scheduleCollect() {
        boolean canRun = false;
        String[] getModuleNames = SdkRegistry.getModuleNames();
        // Only the first registered module name is used. With no names, the module is null and
        // nothing is scheduled.
        AppContext getModule = (getModuleNames == null || getModuleNames.length == 0) ? null : SdkRegistry.getModule(getModuleNames[0]);
        // Bit 2 enables collection, so "2" or "6" pass while "1" or "4" do not.
        if (getModule != null && getModule.getConfig() != null && (parseLongOrNegative(getModule.getConfig().get("sdk.fb.fs")) & 2) != 0) {
            canRun = true;
        }
        if (!canRun) {
            return;
        }
        // The task runs on the executor, so this method returns before any collecting happens.
        executor.execute(new CollectTask(this));
    }
}
