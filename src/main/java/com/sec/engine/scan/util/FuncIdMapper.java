/*
 * Bridges native function-enable checks to per-path skip records. idMap translates an incoming
 * code such as 1006 into a fix id such as 20, and funcMap translates that fix id into a bit to
 * test on a SkipRecord. register installs a FuncEnableCheck on the AVLA singleton. Each
 * checkFuncEnable call first asks ScanEngine whether the fix id should run, then looks up a skip
 * record for the path. If the record has the bit, it sends the record's status and reports the
 * function as disabled. Both maps are static, public and filled once in the static initializer.
 */
package com.sec.engine.scan.util;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sec.engine.scan4.ScanEngine;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.e.a.skip.SkipRecord;
import com.sec.engine.e.a.skip.SkipRecordList;
import com.sec.engine.e.a.skip.SkipRecordStore;
import com.sec.engine.security.AVLA;
import com.sec.engine.security.JniFuncProcess;

public final class FuncIdMapper {

    public static final SparseIntArray idMap = new SparseIntArray();
    public static final SparseIntArray funcMap = new SparseIntArray();

    static {
        idMap.put(1003, 19);
        idMap.put(1006, 20);
        idMap.put(1011, 21);
        idMap.put(1012, 22);
        idMap.put(1001, 23);
        idMap.put(1013, 25);

        funcMap.put(19, 1);
        funcMap.put(20, 2);
        funcMap.put(21, 4);
        funcMap.put(25, 8);
    }

    public static SparseIntArray getIdMap() {
        return idMap;
    }

    public static SparseIntArray getFuncMap() {
        return funcMap;
    }

    public static void register(ScanManager resultHandler) {
        AVLA.getInstance().sjsp(new FuncEnableCheck(resultHandler));
    }

    /**
     * Returns the value for the key; without a match, the last value of the mapping.
     */
    public static int lookupValue(SparseIntArray mapping, int key) {
        // A null map, or one with no entries, gives 0.
        int resultValue = 0;
        if (mapping == null) {
            return resultValue;
        }
        int size = mapping.size();
        // SparseIntArray keeps its keys sorted, so a missed key yields the value of the largest
        // key. For example, idMap with key 1006 gives 20, while key 9999 gives 25. funcMap with
        // fix id 22 has no match and gives 8.
        for (int i = 0; i < size; i++) {
            int mapKey = mapping.keyAt(i);
            int mapValue = mapping.valueAt(i);
            resultValue = mapValue;
            if (key == mapKey) {
                return resultValue;
            }
        }
        return resultValue;
    }

    public static final class FuncEnableCheck implements JniFuncProcess {

        /**
         * The ScanManager supplies the task snapshot and fills the probe session's values. A null
         * callback makes every check return false.
         */
        public final ScanManager callback;

        public FuncEnableCheck(ScanManager callback) {
            this.callback = callback;
        }

        /**
         * Returns false when a skip record covers this function for the given path.
         */
        @Override
        public final boolean checkFuncEnable(String str, int state) {
            int fixid = lookupValue(FuncIdMapper.getIdMap(), state);
            ScanManager scanManager = this.callback;
            // The result stays false when there is no callback or ScanEngine says the fix id
            // should not run.
            boolean enabled = false;
            if (scanManager != null && ScanEngine.getInstance().shouldRun(fixid)) {
                int mapvalue = lookupValue(FuncIdMapper.getFuncMap(), fixid);
                if (mapvalue != 0 && !TextUtils.isEmpty(str)) {

                    SkipRecordList taskSnapshot = scanManager.getTaskSnapshot();
                    if (taskSnapshot != null && taskSnapshot.recordCount() != 0) {
                        // A throwaway session holding only the path is filled by cacheResult, and
                        // is then used to match skip records.
                        AppSession appSession = new AppSession();
                        appSession.getApkInfo().setApkPath(str);
                        scanManager.cacheResult(appSession);
                        SkipRecord skipInfo;
                        // Fix id 20 with no dex path is looked up in mode 1; every other case uses
                        // mode 0.
                        if (fixid == 20 && TextUtils.isEmpty(appSession.getApkInfo().getDexPath())) {
                            skipInfo = SkipRecordStore.findSkipRecord(appSession, taskSnapshot, 1);
                        } else {
                            skipInfo = SkipRecordStore.findSkipRecord(appSession, taskSnapshot, 0);
                        }
                        if (skipInfo != null) {
                            boolean skipped = skipInfo.hasFlag(mapvalue);
                            if (skipped) {
                                skipInfo.sendStatus(appSession);
                            }
                            if (skipped) {
                                return false;
                            }
                        }
                    }
                }
                // Every remaining path enables the function: no bit, an empty path, no records, no
                // matching record, or a record without the bit.
                enabled = true;
            }
            return enabled;
        }
    }
}
