/*
 * Ties one APK's ApkInfo to the mutable state of its scan: a LoadTask of progress flags and
 * timings, a TaskState, a config record parsed from a ';'-separated string, a timestamped cache
 * record and the current TaskRecord. parseConfig builds the config and fills empty ApkInfo fields
 * from it, while resetFlags and setCacheEnabled prepare the config and cache records. The start
 * methods and setTaskParams then build a fresh TaskRecord, and the start methods copy its token
 * and state from one of those records. dispatchEvents ranks that task and requests file hashes
 * from PackageScanner according to the mode flags. Sessions compare and hash by the APK's resolved
 * path, which can trigger a file load on first use.
 */
package com.sec.engine.app.info;

import android.text.TextUtils;

import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.apkscan.PackageScanner;
import com.sec.engine.scan.flags.ModeFlags;
import com.sec.engine.scan.filter.NameFilter;
import com.sec.engine.scan.report.LegacyReport;
import com.sec.engine.scan.report.PlainReport;
import com.sec.engine.security.ScanOptions;
import com.sec.engine.util.FileUtils;

public final class AppSession {
    /**
     * Created once per session and never replaced. Its step, phase and dirty, paused and cancelled
     * flags drive hasSpecialFlags and needsUpdate.
     */
    public final LoadTask loadTask;
    /**
     * Never null after construction, because both constructors supply an ApkInfo and
     * replaceApkInfo ignores null.
     */
    public ApkInfo apkInfo;
    public ConfigRecord config;
    /**
     * Record used for task mode 2. resetFlags or setCacheEnabled creates it when it is still null.
     */
    public TimedRecord cache;
    /**
     * Replaced, not updated, by every start method and by setTaskParams. It stays null until one
     * of them runs, and while it is null dispatchEvents does nothing.
     */
    public TaskRecord task;
    public final TaskState taskState;

    public AppSession() {
        this(null);
    }

    public AppSession(ApkInfo apkInfo) {
        this.apkInfo = apkInfo == null ? new ApkInfo() : apkInfo;
        this.loadTask = new LoadTask();
        this.taskState = new TaskState();
    }

    public final synchronized LoadTask getLoadTask() {
        return this.loadTask;
    }

    public final synchronized TaskState getTaskState() {
        return this.taskState;
    }

    public final synchronized ApkInfo getApkInfo() {
        return this.apkInfo;
    }

    /**
     * The verified flag is written onto the new object, so this argument overrides whatever the
     * object carried.
     */
    public final synchronized void replaceApkInfo(ApkInfo newInfo, boolean verified) {
        if (newInfo == null) {
            return;
        }
        this.apkInfo = newInfo;
        this.apkInfo.setVerified(verified);
    }

    public final synchronized ConfigRecord getConfig() {
        return this.config;
    }

    public final synchronized TimedRecord getCache() {
        return this.cache;
    }

    /**
     * Tests bit 2 of TaskState.flags as set through setFlags; hasTertiaryFlag tests bit 4 the same
     * way.
     */
    public final boolean hasSecondaryFlag() {
        return (this.taskState.flags & 2) != 0;
    }

    public final boolean hasTertiaryFlag() {
        return (this.taskState.flags & 4) != 0;
    }

    /**
     * Fourteen fields are needed because parseConfig reads indexes up to 12 without checks.
     * Indexes 14, 19 and 20 are bounds-checked separately.
     */
    private boolean hasExtendedParts() {
        return this.config != null && this.config.getParts() != null && this.config.getParts().length >= 14;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || AppSession.class != obj.getClass()) {
            return false;
        }
        // A session whose path cannot be resolved equals only itself, which fits hashCode
        // returning 0 for it. The getResolvedPath calls here can load file info for either side on
        // first use.
        if (TextUtils.isEmpty(this.apkInfo.getResolvedPath())) {
            return false;
        }
        return this.apkInfo.getResolvedPath().equals(((AppSession) obj).apkInfo.getResolvedPath());
    }

    @Override
    public final int hashCode() {
        // The value moves from 0 to the path's hash once the path resolves.
        if (TextUtils.isEmpty(this.apkInfo.getResolvedPath())) {
            return 0;
        }
        return this.apkInfo.getResolvedPath().hashCode();
    }

    /**
     * Negative input is ignored. Bit 4 resets the cache record to state 5 with no token and sets
     * the load mode back to 0. Bit 2 resets the config record the same way. A missing record is
     * created first. For example, flags 6 resets both records and flags 1 changes nothing.
     */
    public final synchronized void resetFlags(int flags) {
        if (flags < 0) {
            return;
        }
        if ((flags & 4) != 0) {
            if (this.cache == null) {
                this.cache = new TimedRecord();
            }
            this.cache.reset();
            this.loadTask.setMode(0);
        }
        if ((flags & 2) != 0) {
            if (this.config == null) {
                this.config = new ConfigRecord();
            }
            this.config.reset();
        }
    }

    // Task mode 2 takes its token and state from the cache record, any other mode from the config record.
    private synchronized void applyTask(int flags, int taskMode, int shortCode) {
        // Example: applyFlags(0) picks the cache record and kind 4, which TaskRecord turns into
        // kind 2 because flag bit 4 is clear. It copies the load mode into priority and takes
        // token and state from the cache, or null and 0 if no cache exists yet.
        boolean isTertiary = taskMode == 2;
        BaseRecord baseInfo;
        if (isTertiary) {
            baseInfo = this.cache;
        } else {
            baseInfo = this.config;
        }

        int kind;
        if (isTertiary) {
            kind = 4;
        } else {
            kind = 2;
        }

        if (isTertiary) {
            this.loadTask.setPriority(this.loadTask.mode);
        } else {
            this.loadTask.setPriority(0);
        }

        this.task = new TaskRecord(flags, kind);
        this.task.setToken(baseInfo == null ? null : baseInfo.getToken());
        this.task.setState(baseInfo == null ? 0 : baseInfo.getState());
        // The cast keeps only the low 16 bits, so values outside the short range wrap.
        this.task.shortCode = (short) shortCode;
    }

    /**
     * Uses the config record and kind 2, with priority 0.
     */
    public final void startPrimaryTask(int flags, int shortCode) {
        applyTask(flags, 1, shortCode);
    }

    /**
     * startDefaultTask and applyFlags make the same call: cache record, short code 1.
     */
    public final void startDefaultTask(int flags) {
        applyTask(flags, 2, 1);
    }

    public final void applyFlags(int flags) {
        applyTask(flags, 2, 1);
    }

    public final synchronized void setTaskParams(int flags, int state) {
        setTaskParams(flags, state, 0);
    }

    /**
     * Flag bit 2 selects kind 2, otherwise kind 4. The kind goes straight to the single-argument
     * constructor, so no flag translation happens and the new task carries no token.
     */
    public final synchronized void setTaskParams(int flags, int state, int priority) {
        int kind = (flags & 2) == 0 ? 4 : 2;
        this.task = new TaskRecord(kind);
        this.task.setState(state);
        this.loadTask.setPriority(priority);
    }

    public final synchronized TaskRecord getTask() {
        return this.task;
    }

    public final synchronized void setConfig(ConfigRecord record) {
        this.config = record;
    }

    public final synchronized void setCache(TimedRecord record) {
        this.cache = record;
    }

    // values[0] is the token source, values[1] a ';'-separated field list, values[2] the installer.
    public final synchronized void parseConfig(String[] values) {
        // The config is replaced, and step 1 and cancelled are set, before the input is checked.
        // So even a null or empty array leaves a fresh config and makes needsUpdate and
        // hasSpecialFlags return true.
        this.config = new ConfigRecord();
        this.loadTask.setStep(1);
        this.loadTask.setCancelled(true);
        if (values == null || values.length == 0) {
            return;
        }
        if (values.length >= 2 && !TextUtils.isEmpty(values[1])) {
            // String.split drops trailing empty fields, so "a;b;;" yields two parts. A record
            // ending in empty fields can therefore fall below the fourteen needed for the extended
            // branch.
            this.config.parts = values[1].split(";");
            if (hasExtendedParts()) {
                LoadTask loadTask = this.loadTask;
                String[] parts = this.config.getParts();
                boolean dirty = false;
                // Each ApkInfo field is filled only while it is still empty, so values already
                // present win. dirty records whether any field was filled. The source fields are 2
                // for package name, 3 for data directory, 12 for class name, 10 for installer, 19
                // for resource path and 20 for dex path.
                if (shouldOverwrite(this.apkInfo.getPackageName(), parts[2])) {
                    this.apkInfo.setPackageName(parts[2]);
                    dirty = true;
                }
                if (shouldOverwrite(this.apkInfo.getDataDir(), parts[3])) {
                    this.apkInfo.setDataDir(parts[3]);
                    dirty = true;
                }
                if (shouldOverwrite(this.apkInfo.getClassName(), parts[12])) {
                    this.apkInfo.setClassName(parts[12]);
                    dirty = true;
                }
                if (shouldOverwrite(this.apkInfo.getInstaller(), parts[10])) {
                    this.apkInfo.setInstaller(parts[10]);
                    dirty = true;
                }
                if (parts.length > 19 && shouldOverwrite(this.apkInfo.getResourcePath(), parts[19])) {
                    this.apkInfo.setResourcePath(parts[19]);
                    dirty = true;
                }
                if (parts.length > 20 && shouldOverwrite(this.apkInfo.getDexPath(), parts[20])) {
                    this.apkInfo.setDexPath(parts[20]);
                    dirty = true;
                }

                loadTask.markDirty(dirty);
                this.config.setVersion(parts[6]);
                this.config.setHash(parts[7]);
                // Enabled needs a non-empty 15th field, so with exactly 14 parts it is false.
                this.config.setEnabled(parts.length > 14 && !TextUtils.isEmpty(parts[14]));
            }
        }
        if (values.length >= 3) {
            // Stored on the config record only; ApkInfo's installer comes only from parts[10].
            this.config.installer = values[2];
        }
        // Not reached when values is null or empty, in which case the token stays null.
        this.config.setToken(NameFilter.instance().filter(values[0], this));
    }

    /**
     * True only when the current value is null or empty and the candidate is not. ("", "com.a")
     * gives true, while ("com.b", "com.a") and (null, "") give false.
     */
    public static boolean shouldOverwrite(String current, String candidate) {
        return TextUtils.isEmpty(current) && !TextUtils.isEmpty(candidate);
    }

    public final synchronized boolean isVerified() {
        return this.apkInfo.isVerified();
    }

    /**
     * Always clears the cache token, so a later mode-2 task starts with no token.
     */
    public final synchronized void setCacheEnabled(boolean flag) {
        if (this.cache == null) {
            this.cache = new TimedRecord();
        }
        if (flag) {
            this.cache.setState(1);
        } else {
            this.cache.setState(0);
        }
        this.cache.setToken(null);
    }

    /**
     * Uses the same fourteen-field test as the extended parse, so a config with fewer parts, or
     * none, gets a PlainReport.
     */
    public final BaseReport createLoader() {
        if (hasExtendedParts()) {
            return new LegacyReport(this);
        }
        return new PlainReport(this);
    }

    /**
     * Does nothing without a task or mode flags. The rank is refreshed from the task token first.
     * Hashing with 512 follows mode flag 1. Hashing with 16 follows mode flag 4, but only when the
     * APK file is no larger than maxSize. Hashing with 1024 always runs.
     */
    public final void dispatchEvents(ModeFlags modeFlags, long maxSize) {
        if (this.task != null && modeFlags != null) {
            this.task.refreshRank();
            if (modeFlags.hasModeFlag(1)) {
                PackageScanner.computeFileHashes(this, 512, false);
            }
            if (modeFlags.hasModeFlag(4)) {
                if (FileUtils.getFileSize(this.apkInfo.getApkPath()) <= maxSize) {
                    PackageScanner.computeFileHashes(this, 16, false);
                }
            }
            PackageScanner.computeFileHashes(this, 1024, false);
        }
    }

    /**
     * True when step or phase has bit 1 or bit 4 set, 5 being their mask; a step of 2 alone gives
     * false.
     */
    public final boolean hasSpecialFlags() {
        return (this.loadTask.step & 5) != 0 || (this.loadTask.phase & 5) != 0;
    }

    public final boolean needsUpdate() {
        return this.loadTask.dirty || this.loadTask.paused || this.loadTask.cancelled;
    }

    /**
     * Progress state of one load. step and phase are bit sets grown by addStateFlag and
     * addCacheFlag and overwritten by setStep and setPhase.
     */
    public static final class LoadTask {
        public int step = 0;
        public int phase = 0;
        public int priority;
        public int mode;
        public long startTime;
        public long endTime;
        public boolean dirty;
        public boolean paused;
        public boolean cancelled;
        public boolean ready;
        /**
         * Volatile, so a write from one thread is seen by others without the session lock.
         * markRunning only sets it, and no method of this class sets it back to false.
         */
        public volatile boolean running;

        public int errorCode;
        public boolean cached;
        public boolean hasPackageInfo;
        /**
         * True by default, and this class offers no setter for it.
         */
        public boolean certEnabled = true;
        public long costTime;
        public long averageTime;
        public int scanType;

        public final void setHasPackageInfo(boolean hasPackageInfo) {
            this.hasPackageInfo = hasPackageInfo;
        }

        public final boolean isCertEnabled() {
            return this.certEnabled;
        }

        public final long getCostTime() {
            return this.costTime;
        }

        public final void setCostTime(long costTime) {
            this.costTime = costTime;
        }

        public final void setAverageTime(long averageTime) {
            this.averageTime = averageTime;
        }

        public final void setScanType(int scanType) {
            this.scanType = scanType;
        }

        public final int getErrorCode() {
            return this.errorCode;
        }

        public final void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public final int getMode() {
            return this.mode;
        }

        public final boolean isCloudCached() {
            return this.cached;
        }

        public final void setCached(boolean cached) {
            this.cached = cached;
        }

        public final void addStateFlag(int flag) {
            this.step |= flag;
        }

        public final void addCacheFlag(int flag) {
            this.phase |= flag;
        }

        public final boolean isRunning() {
            return this.running;
        }

        public final void markRunning() {
            this.running = true;
        }

        public final long getEndTime() {
            return this.endTime;
        }

        public final int getPriority() {
            return this.priority;
        }

        public final boolean isDirty() {
            return this.dirty;
        }

        public final void clearDirty() {
            this.dirty = false;
        }

        public final boolean isPaused() {
            return this.paused;
        }

        public final boolean isCancelled() {
            return this.cancelled;
        }

        public final int getPhase() {
            return this.phase;
        }

        public final boolean isReady() {
            return this.ready;
        }

        public final void setStartTime(long value) {
            this.startTime = value;
        }

        public final void setEndTime(long value) {
            this.endTime = value;
        }

        public final void setCancelled(boolean value) {
            this.cancelled = value;
        }

        public final void setPhase(int value) {
            this.phase = value;
        }

        public final void setPriority(int value) {
            this.priority = value;
        }

        public final void setMode(int value) {
            this.mode = value;
        }

        public final void setStep(int value) {
            this.step = value;
        }

        public final void setReady(boolean value) {
            this.ready = value;
        }

        /**
         * The OR keeps true once set, so passing false never clears it; only clearDirty does.
         */
        public final void markDirty(boolean flag) {
            this.dirty = this.dirty | flag;
        }

        public final void setPaused(boolean paused) {
            this.paused = paused;
        }
    }

    /**
     * Descriptive data and flags of the scanned item; hasSecondaryFlag and hasTertiaryFlag read
     * its flags.
     */
    public static final class TaskState {
        public String name;
        public String label;
        public String path;
        public boolean flagged;
        public int code;
        public int flags;
        /**
         * -1 until assigned, and this class has no setter for it.
         */
        public int retries = -1;
        public ScanOptions security;

        public final int getCode() {
            return this.code;
        }

        public int scanType;

        public final int getScanType() {
            return this.scanType;
        }

        public final void setScanType(int scanType) {
            this.scanType = scanType;
        }

        /** Signatures were not fetched with the package info: read the certificates from the APK. */
        public final boolean isFullParse() {
            return !this.flagged;
        }

        public final ScanOptions getSecurity() {
            return this.security;
        }

        public final int getRetries() {
            return this.retries;
        }

        public final String getPath() {
            return this.path;
        }

        public final String getName() {
            return this.name;
        }

        public final String getLabel() {
            return this.label;
        }

        public final boolean isFlagged() {
            return this.flagged;
        }

        public final void setCode(int code) {
            this.code = code;
        }

        public final void setLabel(String label) {
            this.label = label;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setFlags(int flags) {
            this.flags = flags;
        }

        public final void setFlagged(boolean flag) {
            this.flagged = flag;
        }
    }
}
