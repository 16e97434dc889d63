/*
 * Reports from a reduced copy of the session that keeps only the data directory, the dex path and
 * the APK size read from the file, and tags the scan mode with the key.
 */
package com.sec.engine.scan.report;

import com.sec.engine.app.info.AppSession;
import com.sec.engine.util.FileUtils;

public final class KeyedReport extends ReportBase {

    public final int key;

    public KeyedReport(AppSession appResult, int key) {
        super(appResult);
        this.key = key;
    }

    @Override
    public final AppSession transform(AppSession appResult) {
        // ReportBase's constructor calls this, so all base fields come from this copy.
        AppSession result = new AppSession();
        result.getApkInfo().setDataDir(appResult.getApkInfo().getDataDir());
        result.getApkInfo().setApkSize(FileUtils.getFileSize(appResult.getApkInfo().getApkPath()));
        result.getApkInfo().setDexPath(appResult.getApkInfo().getDexPath());
        return result;
    }

    @Override
    public final String getScanMode() {
        // Example: key 7 gives "K7". This is read at build time, after the constructor has set
        // key.
        return "K"+key;
    }
}
