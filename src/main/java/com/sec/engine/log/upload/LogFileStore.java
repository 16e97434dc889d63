/*
 * Keeps encrypted app log lines in a directory of size-capped numbered files, plus a separate
 * heartbeat file. The constructor resolves starting paths with buildLogPath, which names files
 * from the package name, a key and a numeric suffix, and moves past full files through
 * rollFileName and nextAvailableName. Those two rely on LogFileName to split and renumber names.
 * appendLog prunes old files via listLogFiles and collectFiles, then, under the lock from
 * LockProvider.getMainLock, moves currentFilePath on when a write would reach 20480 bytes and
 * appends the encrypted text. writeHeartBeat takes its lock from the same provider.
 */
package com.sec.engine.log.upload;

import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.support.storage.CryptoUtil;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.locks.Lock;

public final class LogFileStore {
    /**
     * Root directory that is scanned, pruned and written to.
     */
    public final String logDir;
    public final String packageName;
    /**
     * Path built from fileKeyword at construction; appendLog writes to currentFilePath instead.
     */
    public String currentFile = null;
    /**
     * File that appendLog appends to; it moves on when a write would fill it or it must be
     * replaced.
     */
    public String currentFilePath;
    public final int maxFiles;
    /**
     * Substring that marks a path as a tag file for collectFiles and isTagFile.
     */
    public final String fileKeyword;
    public final String defaultName;

    /**
     * Keeps fileName while it is absent or would stay under 20480 bytes; e.g. an existing
     * 20000-byte file plus 600 incoming bytes reaches 20600, so the next numbered name is
     * searched.
     */
    public static String rollFileName(String dir, String fileName, long incomingSize) {
        File current = new File(dir, fileName);
        if (!current.exists() || current.length() + incomingSize < 20480L) {
            return fileName;
        }
        return nextAvailableName(dir, fileName, incomingSize, false);
    }

    public LogFileStore(LogSenderConfig params) {
        AppContext sdkModule = params.getContext();
        this.fileKeyword = params.getDeviceId();
        this.defaultName = params.getAppId();
        this.logDir = params.getChannel();
        int maxFiles = params.getPlatformType();
        // Zero falls back to 100 files.
        this.maxFiles = maxFiles == 0 ? 100 : maxFiles;
        this.packageName = sdkModule.getContext().getPackageName();
        this.currentFile = buildLogPath(this.fileKeyword);
        this.currentFilePath = buildLogPath(this.defaultName);
    }

    /**
     * For package "com.example.app:svc" and key "abc" the name is "com_example_app_svc_abc_0.log";
     * with zero incoming bytes it rolls only if that file already holds 20480 bytes or more.
     */
    private String buildLogPath(String channel) {
        File directory = new File(this.logDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String key = channel;
        // An empty key falls back to defaultName, so both constructor paths can be the same.
        if (TextUtils.isEmpty(key)) {
            key = this.defaultName;
        }
        String name = this.packageName.replaceAll("[.:]", "_") + "_" + key + "_0.log";
        String rolled = rollFileName(this.logDir, name, 0L);
        return this.logDir + File.separator + rolled;
    }

    /**
     * Returns null for an empty key or a missing lock; otherwise it returns the file even when
     * writing failed, since exceptions are only printed.
     */
    public final File writeHeartBeat(String channelKey) {
        if (TextUtils.isEmpty(channelKey)) {
            return null;
        }
        Lock lock = LockProvider.getMainLock();
        if (lock == null) {
            return null;
        }

        File baseDir = new File(this.logDir);
        File tag = new File(baseDir, "heart_beat.log");
        lock.lock();
        try {
            IOUtils.writeFile(CryptoUtil.withKeyPrefix(CryptoUtil.encryptString(channelKey), true), tag, false);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            lock.unlock();
        }

        return tag;
    }

    /**
     * Splits a name at its last underscore, so "app_key_3.log" gives prefix "app_key_" and index
     * 3; an unparsable suffix leaves the index at -1.
     */
    public static final class LogFileName {

        public final String fileName;
        public int index = -1;
        public String prefix;

        public LogFileName(String fileName) {
            this.fileName = fileName;
            int indexLeft = fileName.lastIndexOf('_');
            if (indexLeft >= 0) {
                this.prefix = this.fileName.substring(0, indexLeft + 1);
                try {
                    this.index = Integer.parseInt(this.fileName.substring(indexLeft + 1, this.fileName.lastIndexOf('.')));
                } catch (NumberFormatException e) {
                    Logger.logDebugThrowable("LGS", e);
                }
            } else {
                // Without an underscore the extension is dropped, so "notes.log" renumbers to
                // "notes0.log".
                this.index = -1;
                int indexRight = this.fileName.lastIndexOf('.');
                if (indexRight < 0) {
                    this.prefix = this.fileName;
                } else {
                    this.prefix = this.fileName.substring(0, indexRight);
                }
            }
        }

        public static LogFileName fromFileName(String fileName) {
            return new LogFileName(fileName);
        }

        public final int getIndex() {
            return this.index;
        }

        public final String nameFor(int i) {
            String str = this.prefix;
            if (i < 0) {
                i = 0;
            }
            return str + i + ".log";
        }
    }

    /**
     * Starts one past the parsed index. With isMultiFile false an existing file that still has
     * room for incomingSize is accepted, so partly filled files get reused; with isMultiFile true
     * only a name with no existing file is returned.
     */
    public static String nextAvailableName(String dir, String fileName, long incomingSize, boolean isMultiFile) {
        LogFileName logFileName = LogFileName.fromFileName(fileName);
        int index = logFileName.getIndex();
        String candidate;
        boolean taken;
        do {
            index++;
            candidate = logFileName.nameFor(index);
            File rolledFile = new File(dir, candidate);
            taken = rolledFile.exists();
            if (!isMultiFile) {
                taken = taken && rolledFile.length() + incomingSize >= 20480L;
            }
        } while (taken);
        return candidate;
    }


    /**
     * Recurses into subdirectories. Bit 1 of mask keeps files whose absolute path contains
     * fileKeyword, bit 2 keeps the rest, so 3 returns every file and 0 none.
     */
    private ArrayList<File> collectFiles(File root, int mask) {
        ArrayList<File> out = new ArrayList<>();

        File[] list = root.listFiles();
        // listFiles gives null for a non-directory or on an I/O error, treated here as empty.
        if (list == null) {
            return out;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                out.addAll(this.collectFiles(f, mask));
                continue;
            }

            String path = f.getAbsolutePath();
            boolean matchesTag = (mask & 1) != 0 && path.contains(this.fileKeyword);
            boolean notTag = (mask & 2) != 0 && !path.contains(this.fileKeyword);
            if (matchesTag || notTag) {
                out.add(f);
            }
        }
        return out;
    }

    public final ArrayList<File> listLogFiles(final int flag) {
        ArrayList<File> files = new ArrayList<>();
        File rootDir = new File(this.logDir);
        if (rootDir.exists()) {
            files.addAll(this.collectFiles(rootDir, flag));
        }
        if (files.size() > 1) {
            try {
                ArrayList files2 = new ArrayList(files);
                // If the comparator breaks its contract, for instance while files change mid-sort,
                // Collections.sort may throw IllegalArgumentException and the unsorted list is
                // kept.
                Collections.sort(files2, new FileRecencyComparator(this));
                files = files2;
            } catch (IllegalArgumentException ignore) {
            }
        }
        return files;
    }

    public final boolean isTagFile(File file) {
        if (file == null) {
            return false;
        } else {
            // Only the parent directory is checked, unlike collectFiles, which checks the full
            // path.
            String parent = file.getParent();
            return TextUtils.isEmpty(parent) ? false : parent.contains(this.fileKeyword);
        }
    }

    public final void appendLog(String text) {
        if (!TextUtils.isEmpty(text)) {
            ArrayList<File> files = this.listLogFiles(2);
            if (files.size() >= this.maxFiles) {
                // Deletes the last tenth of the sorted list: with 100 files, indices 90 to 99 go;
                // below 10 files the division gives 0 and nothing is deleted. Pruning runs before
                // the lock is taken.
                int i = files.size() / 10;

                for (int index = files.size() - i; index < files.size(); index++) {
                    files.get(index).delete();
                }
            }
            // Without a lock the text is dropped.
            Lock lock = LockProvider.getMainLock();
            if (null != lock) {
                lock.lock();
                try {
                    // Size checks use the encrypted length, not the text length.
                    byte[] bytes = CryptoUtil.encryptString(text.concat("\n"));
                    long incomingSize = bytes.length;

                    String path = this.currentFilePath;

                    File target = new File(path);
                    String parent = target.getParent();
                    String baseName = target.getName();
                    String name = null;
                    // 0x5000 is the same 20480-byte limit that rollFileName uses.
                    if (target.length() + incomingSize >= 0x5000) {
                        name = rollFileName(parent, baseName, incomingSize);
                        target = new File(parent, name);
                    }
                    boolean hasContent = target.exists() && target.length() > 0L;
                    // When CryptoUtil.isModified reports a non-empty target, writing moves to the
                    // first number with no file, and the file at the old current path is deleted.
                    if (hasContent && CryptoUtil.isModified(target)) {
                        name = nextAvailableName(parent, baseName, incomingSize, true);
                        new File(path).delete();
                    }
                    // name stays null when neither branch picked a new file, which keeps the
                    // current path.
                    path = TextUtils.isEmpty(name)
                            ? path
                            : parent + File.separator + name;
                    this.currentFilePath = path;
                    File targetLog = new File(path);
                    // The key prefix is written only at the start of a new or empty file, so each
                    // file carries it once.
                    if (!targetLog.exists() || targetLog.length() <= 0L) {
                        bytes = CryptoUtil.withKeyPrefix(bytes, true);
                    }

                    // currentFilePath is already updated before this write, so it keeps the new
                    // path even if the write fails.
                    IOUtils.writeFile(bytes, targetLog, true);
                } catch (IOException e1) {
                    Logger.logWarnThrowable(e1);
                } catch (Exception e2) {
                    Logger.logWarnThrowable(e2);
                } finally {
                    lock.unlock();
                }
            }
        }
    }
}
