package com.sec.engine.report.keys;

/**
 * Field names of the device-info report's JSON body ("dt"), by position (the 13 APK fields, then the report's own
 * two). The SDK's collector is not in the repo, so these are the names this build writes.
 */
public interface ReportKeyTable {
    String[] keys = {"pkg", "ver", "vc", "path", "size", "md5", "cert", "sign", "keyset", "mf", "inst", "label", "src"};
}
