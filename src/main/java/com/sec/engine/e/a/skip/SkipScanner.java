package com.sec.engine.e.a.skip;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.thread.codec.StatusCodec;
import com.sec.engine.core.AppContext;
import com.sec.engine.apkscan.PackageScanner;
import com.sec.engine.apkscan.ScanTarget;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.cache2.CacheManager;
import com.sec.engine.security.AVLA;

import java.io.File;

import org.json.JSONException;

/**
 * 跳过扫描模块
 */
public final class SkipScanner {

    public static final SparseIntArray codeToType = new SparseIntArray();

    static {
        codeToType.put(3, 3);
        codeToType.put(1001, 23);
        codeToType.put(1003, 19);
        codeToType.put(1006, 20);
        codeToType.put(1011, 21);
        codeToType.put(1012, 22);
        codeToType.put(1013, 25);
    }

    public static void scanAndRecord(
            AppContext context,
            SkipRecordStore skipStore,
            CacheManager cacheManager
    ) {
        if (context == null || skipStore == null || cacheManager == null)
            return;

        final String checkPath = context.getAppContext().getBaseDir()
                .concat(File.separator)
                .concat("av/avl/");

        // 状态码
        final String[] result = StatusCodec.parseFields(AVLA.getInstance().geci(checkPath));
        if (result != null) {
            // 使用 StatusCodec 检测返回格式版本
            int sc = StatusCodec.detectVersion(result);
            // 使用 StatusCodec 查找状态码
            int ks = StatusCodec.findCategory(result);

            long expire;
            try {
                expire = Long.parseLong(result[0], 16);
            } catch (NumberFormatException e) {
                expire = 0;
            }

            boolean canContinue = true;

            // 格式版本 3 按状态码映射检查
            if (sc == 3) {
                canContinue = isAllowedByCodeMap(ks, expire);
            }

            AppSession session = null;
            SkipRecord record = null;
            // 记录不完整或找不到时不上报
            boolean reportable = true;

            // 检查功能开关
            if ((ks == 3 || ks == 1003 || ks == 1006 ||
                    ks == 1011 || ks == 1013) && ScanEngine.getInstance().shouldRun(16)) {
                if (result != null && result.length > 9) {
                    session = new AppSession();
                    session.getApkInfo().setApkPath(result[4]);
                    session.getApkInfo().setDataDir(result[6]);
                    session.getApkInfo().setInstaller(result[9]);
                }

                final boolean insufficient =
                        session == null ||
                                (TextUtils.isEmpty(session.getApkInfo().getInstaller()) ||
                                        TextUtils.isEmpty(session.getApkInfo().getDataDir())) &&
                                        ((TextUtils.isEmpty(session.getApkInfo().getApkPath())) ||
                                                (!new File(session.getApkInfo().getApkPath()).exists()));

                if (insufficient) {
                    reportable = false;
                } else {
                    // 添加文件到缓存
                    cacheManager.checkCache(session);

                    if (session != null) {
                        int flags = 1;
                        int reson = 0;

                        switch (ks) {
                            case 1003:
                                reson = 1;
                                break;
                            case 1006:
                                reson = 2;
                                break;
                            case 1011:
                                reson = 4;
                                break;
                            case 1013:
                                reson = 8;
                                break;
                        }

                        if (reson != 0)
                            flags = 32;

                        record = new SkipRecord(session, expire + SkipRecord.WEEK_SECONDS, flags, reson);
                    }

                    canContinue &= !skipStore.saveRecord(record);

                    SkipRecordList idx = skipStore.buildIndex();
                    SkipRecord sinf = idx.getRecordByKey(session.getApkInfo().getResolvedPath());

                    // 按包名哈希和签名哈希查找
                    if (sinf == null) {
                        sinf = idx.findRecord(SkipRecord.hashName(session.getApkInfo().getDataDir()),
                                session.getApkInfo().getInstaller());
                    }

                    if (sinf == null) {
                        reportable = false;
                    } else if (sinf.isIncomplete()) {
                        sinf.resolveIdentifiers(context.getContext());
                        skipStore.reload();
                    }
                }
            } else if (sc == 1) {
                canContinue = isAllowedByConfig(ks, expire);
            }

            if (reportable && !canContinue) {
                if (session != null && TextUtils.isEmpty(result[5])) {
                    result[5] = session.getApkInfo().getPackageName();
                }

                reportSkipEvent(result, sc);
            }
        }

        recordNewSkips(context, skipStore, cacheManager);
    }

    public static void recordNewSkips(
            AppContext context,
            SkipRecordStore skipStore,
            CacheManager cacheManager
    ) {
        if (!ScanEngine.getInstance().shouldRun(16)) {
            return;
        }

        SkipRecordList idx = skipStore.buildIndex();

        boolean ubls = false;
        for (SkipRecord sinf : idx.getRecords()) {
            // 仅处理尚未上报的记录
            if (sinf.needsReport()) {
                if (sinf.isIncomplete()) {
                    // 确保文件路径表已创建
                    sinf.getFilePathsJson();
                    if (!sinf.resolveIdentifiers(context.getContext())) {
                        sinf.getFilePathsJson();
                        continue;
                    }
                }

                AppSession app = new AppSession();

                String path = sinf.getExistingPath();
                app.getApkInfo().setApkPath(path);

                cacheManager.checkCache(app);

                // 执行预扫描
                ScanTarget target = new ScanTarget(context.getContext());
                target.setApkPath(path);

                PackageScanner.scanPackage(target, app);
                PackageScanner.computeFileHashes(app, 485,
                        true);

                // 到期时间减去一周
                long expire = sinf.getExpireTime() - SkipRecord.WEEK_SECONDS;
                String origin = sinf.getOrigin();

                String[] result = new String[StatusCodec.getFieldCount()];

                result[0] = Long.toHexString(expire);
                result[4] = app.getApkInfo().getApkPath();
                result[5] = app.getApkInfo().getPackageName();
                result[6] = app.getApkInfo().getDataDir();
                result[7] = app.getApkInfo().getProcessName();
                result[8] = String.valueOf(app.getApkInfo().getUpdateTime());
                result[9] = app.getApkInfo().getInstaller();
                result[10] = app.getApkInfo().getSharedUserId();
                result[11] = app.getApkInfo().getPublicKey();
                result[12] = app.getApkInfo().getVersionName();
                result[14] = origin;

                // 以格式版本 2 上报
                reportSkipEvent(result, 2);

                sinf.markReported();
                ubls = true;
            }
        }

        if (ubls) {
            skipStore.reload();
        }
    }

    public static void logSkipEvent(String vech, int reson, String flds, long expir) {
    }

    public static boolean isAllowedByCodeMap(int ks, long expir) {
        // 检查功能开关
        if (ScanEngine.getInstance().shouldRun(14)) {
            int type = 0;
            int size = codeToType.size();

            // 未找到对应状态码时沿用最后一项的类型
            for (int i = 0; i < size; ++i) {
                int key = codeToType.keyAt(i);
                type = codeToType.valueAt(i);
                if (ks == key) {
                    break;
                }
            }

            try {
                return !ScanEngine.getInstance().recordTimestamp("a", type, expir);
            } catch (JSONException e) {
                e.getMessage();
            }
        }
        return true;
    }

    public static boolean isAllowedByConfig(int ks, long expir) {
        // 检查功能开关
        if (ScanEngine.getInstance().shouldRun(15)) {
            try {
                return !ScanEngine.getInstance().recordTimestamp("b", ks, expir);
            } catch (JSONException e) {
                e.getMessage();
            }
        }
        return true;
    }

    public static void reportSkipEvent(String[] flds, int formatVersion) {
        // 检查功能开关
        if (ScanEngine.getInstance().shouldRun(13)) {
            if (flds != null) {
                final StringBuilder builder = new StringBuilder();

                for (String s : flds) {
                    if (s != null) {
                        builder.append(s).append(";");
                    }
                }

                builder.deleteCharAt(builder.length() - 1);

                String vech = AVLA.getInstance().getSigLibVersion();
                long expir = Long.parseLong(flds[0], 16);

                SkipReporter.reportSkip(vech, formatVersion, builder.toString(), expir);
            }
        }
    }

}
