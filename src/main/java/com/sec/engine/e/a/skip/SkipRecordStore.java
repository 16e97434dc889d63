package com.sec.engine.e.a.skip;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.scan4.JsonFileIo;
import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.core.AppContext;
import com.sec.engine.apkscan.PackageScanner;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * skip.rec 的加载与保存
 * 仅负责读取（加载 JSON）和写入（去重合并）两项 I/O 职责。
 */
public final class SkipRecordStore {

    static final String SKIPJ_FILE = "skip.rec";

    public final AppContext component;
    public final List<SkipRecord> records = new ArrayList<>();

    public SkipRecordStore(AppContext v) {
        this.component = v;

        String filePath = getStoreFilePath(this.component);
        JSONObject skiprec = JsonFileIo.readJson(filePath);

        if (skiprec != null) {
            loadRecords(skiprec.optJSONArray("c"));
        }
    }

    public SkipRecordList buildIndex() {
        SkipRecordList idx = new SkipRecordList();

        if (!isEnabled())
            return idx;

        for (SkipRecord sInfo : records) {
            idx.insertRecord(sInfo);
        }
        return idx;
    }

    public static boolean isEnabled() {
        return ScanEngine.getInstance().shouldRun(16);
    }

    /**
     * 持久化单条跳过记录，已存在则合并。
     */
    public synchronized boolean saveRecord(SkipRecord record) {
        if (!isEnabled() || record == null)
            return false;

        int notNum = 0;
        int len = records.size();
        boolean saved = false;

        for (SkipRecord sInfo : records) {
            if (sInfo.equals(record)) {
                saved |= sInfo.mergeFrom(record);
            } else {
                notNum++;
            }
        }

        if (notNum == len) {
            records.add(record);
            saved = true;
        }

        if (saved) {
            JSONArray array = persistRecords(records);

            records.clear();
            loadRecords(array);
        }

        return saved;
    }

    /**
     * 丢弃标志位不含 0x73 的记录，清除标志位 4 和 8，合并相同键的记录后覆盖写入到文件。
     */
    private JSONArray persistRecords(List<SkipRecord> records) {
        ArrayMap<String, Integer> keyIndex = new ArrayMap<>();

        try {
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();

            for (SkipRecord sInfo : records) {
                if ((sInfo.getFlags() & 0x73) == 0)
                    continue;

                if ((sInfo.getFlags() & 4) != 0) {
                    sInfo.clearFlag(4);
                }

                if ((sInfo.getFlags() & 8) != 0) {
                    sInfo.clearFlag(8);
                }

                String key = SkipRecordList.buildKey(sInfo.getPackageHash(), sInfo.getKeyHash());

                if (key == null) {
                    array.put(sInfo.toJson());
                } else {
                    if (keyIndex.containsKey(key)) {
                        int exptpt = keyIndex.get(key);
                        JSONObject jsonObject = array.optJSONObject(exptpt);

                        jsonObject.put("k5", jsonObject.optInt("k5") | sInfo.getFlags());
                        jsonObject.put("k3", Math.max(jsonObject.optLong("k3"), sInfo.getExpireTime()));
                        if (!TextUtils.isEmpty(sInfo.getOrigin())) {
                            jsonObject.put("k4", sInfo.getOrigin());
                        }
                        jsonObject.put("k6", jsonObject.optInt("k6") | sInfo.getRuleFlags());
                        sInfo.addReportedFlags(jsonObject.optInt("k7"));
                        jsonObject.put("k7", sInfo.getReportedFlags());

                        // 合并文件路径
                        ArrayMap<String, String> filePaths = SkipRecord.parseFilePaths(jsonObject.optString("k0"));
                        filePaths.putAll(sInfo.getFilePaths());

                        jsonObject.put("k0", SkipRecord.mapToJson(filePaths));
                    } else {
                        array.put(sInfo.toJson());
                        keyIndex.put(key, array.length() - 1);
                    }
                }
            }

            obj.put("c", array);

            String filePath = getStoreFilePath(this.component);
            JsonFileIo.writeJson(filePath, obj);

            return array;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 写回文件并按写入结果刷新内存中的记录。
     */
    public synchronized void reload() {
        JSONArray array = persistRecords(records);

        records.clear();
        loadRecords(array);
    }

    public static String getStoreFilePath(AppContext tinfo) {
        return JsonFileIo.getDirectory(tinfo) + File.separator + SKIPJ_FILE;
    }

    // 查找应用对应的有效跳过记录
    public static SkipRecord findSkipRecord(AppSession sinf, SkipRecordList idx, int fflg) {
        Logger.logDebugf("SAS0", "skip app count is %d", idx == null ? 0 : idx.recordCount());

        if (sinf == null || idx == null)
            return null;

        if (idx.recordCount() == 0)
            return null;

        SkipRecord sInfo = idx.getRecordByKey(sinf.getApkInfo().getResolvedPath());

        if (sInfo == null && fflg == 0) {
            String hfmd5 = SkipRecord.hashName(sinf.getApkInfo().getDataDir());

            // 存在该包名哈希的记录时，计算哈希后按签名哈希查找
            if (idx.hasKeyPrefix(hfmd5)) {
                PackageScanner.computeFileHashes(sinf, 256, false);
                sInfo = idx.findRecord(hfmd5, sinf.getApkInfo().getInstaller());
            }
        }

        if (sInfo == null) {
            return null;
        }

        Logger.logDebugf("SAS0", "skip info : [%s]", sInfo.toString());

        return sInfo.isValid() ? sInfo : null;
    }

    /**
     * 从 JSON 数组补附记录到 records 列表，仅保留标志位含 0xc 或未过期的记录。
     */
    private void loadRecords(JSONArray jsonArray) {
        if (jsonArray == null)
            return;

        int sizelt = jsonArray.length();
        long acExpir = System.currentTimeMillis() / 1000L;

        for (int i = 0; i < sizelt; ++i) {
            SkipRecord sInfo = new SkipRecord(jsonArray.optJSONObject(i));
            if ((sInfo.getFlags() & 0xc) != 0
                    || sInfo.getExpireTime() > acExpir) {
                records.add(sInfo);
            }
        }
    }

}
