/*
 * Turns the av.engineOption entries of a ChainedConfig into the ScanLimits and EngineParams that
 * AvEngine reads once in its constructor. Numeric limits come from string values through readLong,
 * while the fs and fr entries come from JSON arrays of fixed length.
 */
package com.sec.engine.manager;

import android.text.TextUtils;

import com.sec.engine.config.ChainedConfig;
import com.sec.engine.security.EngineParams;
import com.sec.engine.security.ScanLimits;

import org.json.JSONArray;

/**
 * Reads engine options from the config and builds the scan limits and
 * engine parameters.
 */

public final class EngineConfigLoader {

    public final ChainedConfig options;

    public EngineConfigLoader(ChainedConfig options) {
        this.options = options;
    }

    public ScanLimits buildScanLimits() {
        ScanLimits limits = new ScanLimits();

        // Every limit that is absent or empty becomes -1.
        long topLimit = readLong("av.engineOption.topLimit");
        long apkSize = readLong("av.engineOption.apkSize");
        long dexSize = readLong("av.engineOption.dexSize");
        long dexApiLen = readLong("av.engineOption.dexAPILength");
        long dexApiCount = readLong("av.engineOption.dexAPICount");
        long dexStrLen = readLong("av.engineOption.dexStringLength");
        long dexStrCount = readLong("av.engineOption.dexStringCount");
        long opDexSize = readLong("av.engineOption.opDexSize");
        long opDexApiCount = readLong("av.engineOption.opDexAPICount");
        long mapleSize = readLong("av.engineOption.mapleSize");
        long zipApkSize = readLong("av.engineOption.zipApkSize");
        long nonApkSize = readLong("av.engineOption.nonApkSize");
        long apkHashSize = readLong("av.engineOption.apkHashSize");

        // Keys pair with setters by position only, e.g. dexAPICount feeds setScanLimitC and
        // dexStringLength feeds setDexScanD.
        return limits.setScanLimitA(topLimit).setScanLimitB(apkSize)
                .setDexScanA(dexSize).setDexScanB(dexApiLen)
                .setScanLimitC(dexApiCount).setDexScanD(dexStrLen)
                .setDexScanC(dexStrCount).setOpcDexScanA(opDexSize)
                .setOpcDexScanB(opDexApiCount).setMapleScanLimit(mapleSize)
                .setScanLimitExA(zipApkSize).setScanLimitExB(nonApkSize)
                .setScanLimitExC(apkHashSize);
    }

    public EngineParams loadFileSettings() {
        EngineParams params = new EngineParams();

        // fs is used only as a JSON array of exactly two entries and fr of exactly three; any
        // other shape leaves those params as EngineParams was constructed. Single entries that are
        // not numeric become -1, e.g. fs [5, "x"] gives 5 and -1.
        Object aiesParam = this.options.get("av.engineOption.fs");
        if (aiesParam instanceof JSONArray) {
            JSONArray aiesArray = (JSONArray) aiesParam;
            if (aiesArray.length() == 2) {
                params.setAiesParamA(aiesArray.optInt(0, -1));
                params.setAiesParamB(aiesArray.optInt(1, -1));
            }
        }

        Object aierParam = this.options.get("av.engineOption.fr");
        if (aierParam instanceof JSONArray) {
            JSONArray aierArray = (JSONArray) aierParam;
            if (aierArray.length() == 3) {
                params.setAierParamA(aierArray.optDouble(0, -1));
                params.setAierParamB(aierArray.optDouble(1, -1));
                params.setAierParamC(aierArray.optDouble(2, -1));
            }
        }

        return params;
    }

    private long readLong(String key) {
        // The value must be a String holding a decimal long; another type or non-numeric text
        // throws, nothing here catches it, and so the AvEngine constructor fails.
        String raw = TextUtils.isEmpty(key) ? null : (String) this.options.get(key);
        return TextUtils.isEmpty(raw) ? -1L : Long.parseLong(raw);
    }
}
