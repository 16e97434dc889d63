package com.sec.engine.e.a.skip;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseIntArray;

import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.thread.crash.ThreadIdMap;
import com.sec.engine.thread.crash.ThreadNameCrashReporter;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.scan2.ScanManager;

/**
 * 异步线程跳过缓存处理器
 * 在异步线程发生异常时，若是跳过线程则将扫描文件的缓存加入跳过记录。
 */
public final class SkipExceptionHandler extends ThreadNameCrashReporter {

    public static final SparseIntArray skipCodes = new SparseIntArray();

    static {
        skipCodes.put(3, 2);
        skipCodes.put(4, 16);
        skipCodes.put(24, 64);
    }

    public SkipExceptionHandler(String v) {
        super(v);
    }

    /**
     * 捕捉异常线程的异常信息
     */
    @Override
    public void report(String s, Thread t, Throwable v) {
        super.report(s, t, v);

        // 检查功能开关
        if (ScanEngine.getInstance().shouldRun(16)) {
            String name = t.getName();
            int tid = ThreadIdMap.getThreadId(name);

            // 查找捕获的异步任务
            if (skipCodes.indexOfKey(tid) >= 0) {
                String[] segs = ThreadIdMap.splitName(name);
                if (segs.length >= 2) {
                    if (segs[1] != null && segs[1].length() == 32) {
                        String ufcd = segs[1];

                        if (segs.length > 2) {
                            int idx = name.indexOf("-");
                            ufcd = name.substring(idx + 1);
                        }

                        AppContext module = SdkRegistry.getModule("av");
                        if (module != null) {
                            ScanManager scanManager = (ScanManager) module;
                            String fpath = scanManager.getCachedValue(ufcd);

                            if (!TextUtils.isEmpty(fpath)) {
                                long expir = System.currentTimeMillis() / 1000L + SkipRecord.WEEK_SECONDS;
                                ArrayMap<String, String> mapstm = new ArrayMap<>();

                                mapstm.put(ufcd, fpath);

                                SkipRecord sinfo = new SkipRecord(null, null, expir, skipCodes.get(tid), s, mapstm);

                                scanManager.saveRecord(sinfo);
                            }
                        }
                    }
                }
            }
        }
    }

}
