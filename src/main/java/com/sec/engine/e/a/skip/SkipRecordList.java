package com.sec.engine.e.a.skip;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/// 跳过记录索引（按文件键或包名哈希-签名哈希查找）
public final class SkipRecordList {

    public final List<SkipRecord> records = new SkipRecordList.UniqueRecordList<>();
    public final Map<String, Integer> keyIndex = new ArrayMap<>();

    public static String buildKey(String packageHash, String keyHash) {
        if (SkipRecord.isBlankOrNull(packageHash) || SkipRecord.isBlankOrNull(keyHash)) {
            return null;
        } else {
            return String.format("%s-%s", packageHash, keyHash);
        }
    }

    public SkipRecord getRecordByKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            Integer idx = keyIndex.get(key);
            int index = idx == null ? -1 : idx;

            if (index >= 0) {
                return records.get(index);
            }
        }

        return null;
    }

    public boolean hasKeyPrefix(String packageHash) {
        boolean none = false;

        if (!TextUtils.isEmpty(packageHash)) {
            Set<String> keySet = keyIndex.keySet();
            String prefix = String.format("%s-", packageHash);

            for (String key : keySet) {
                if (key.startsWith(prefix)) {
                    none = true;
                    break;
                }
            }
        }

        return none;
    }

    public SkipRecord findRecord(String packageHash, String keyHash) {
        String key = buildKey(packageHash, keyHash);

        if (!TextUtils.isEmpty(key)) {
            Integer record = keyIndex.get(key);
            int index = record == null ? -1 : record;

            if (index >= 0) {
                return records.get(index);
            }
        }

        return null;
    }

    public int recordCount() {
        return records.size();
    }

    public boolean addRecord(String packageHash, String keyHash, int flags) {
        if (TextUtils.isEmpty(buildKey(packageHash, keyHash))) {
            return false;
        }

        SkipRecord newRecord = new SkipRecord(packageHash, keyHash, flags);
        SkipRecord existingRecord = findRecord(packageHash, keyHash);

        if (existingRecord == null) {
            return insertRecord(newRecord);
        }

        return existingRecord.mergeFrom(newRecord);
    }

    public List<SkipRecord> getRecords() {
        return records;
    }

    public boolean insertRecord(SkipRecord sInfo) {
        if (sInfo == null)
            return false;

        int idx = records.size();

        boolean success = records.add(sInfo);
        if (success) {
            ArrayMap<String, String> filePathMap = sInfo.getFilePaths();

            for (String fkey : filePathMap.keySet()) {
                if (!TextUtils.isEmpty(fkey)) {
                    // 索引文件键
                    keyIndex.put(fkey, idx);
                }
            }

            String key = buildKey(sInfo.getPackageHash(), sInfo.getKeyHash());
            if (!TextUtils.isEmpty(key)) {
                keyIndex.put(key, idx);
            }
        }

        return success;
    }

    public static final class UniqueRecordList<T> extends LinkedList<T> {

        public UniqueRecordList() {

        }

        @Override
        public boolean add(T t) {
            if (this.size() == 0) {
                return super.add(t);
            } else {
                boolean contained = false;

                for (T t1 : this) {
                    if (t1.equals(t)) {
                        contained = true;
                        break;
                    }
                }

                return !contained && super.add(t);
            }
        }
    }

}
