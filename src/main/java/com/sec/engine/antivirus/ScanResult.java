/*
 * Holds the scan outcome for one app, filled once from an AppSession in the constructor and then
 * read through getters. App fields come from the session's apk info; the virus name and alias come
 * from the task record unless its token starts with "White", and riskLevel is derived from the
 * virus name's prefix.
 */
package com.sec.engine.antivirus;

import android.text.TextUtils;

import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.TaskRecord;
import com.sec.engine.util.ThreatClassifier;

import java.util.Locale;

public final class ScanResult {
    // 2 for "Risk/" names, 1 for trojan-like names, 0 otherwise
    public int riskLevel = 0;
    public String path;
    public String name;
    public String version;
    public boolean flagged;
    public String category;
    public String source;
    public long timestamp;
    public int score;
    public String virusName;
    public String alias;

    public ScanResult(AppSession appSession) {
        // A null session leaves every field at its default: null strings, zero numbers and false.
        if (appSession != null) {
            // As assigned here, getName returns the apk's version name and getVersion returns its
            // data directory.
            this.name = appSession.getApkInfo().getVersionName();
            this.version = appSession.getApkInfo().getDataDir();
            this.path = appSession.getApkInfo().getApkPath();
            this.flagged = appSession.getApkInfo().isSystemApp();
            this.category = appSession.getApkInfo().getProcessName();
            this.source = appSession.getApkInfo().getPublicKey();
            this.timestamp = appSession.getApkInfo().getInstallTime();
            TaskRecord taskRecord = appSession.getTask();
            if (taskRecord != null) {
                if (!ThreatClassifier.startsWithIgnoreCase(taskRecord.getToken(), "White")) {
                    this.virusName = taskRecord.getToken();
                    this.alias = taskRecord.getName();
                }
                // The score is taken from the rank even for "White" tokens, whose virusName stays
                // null and so leaves riskLevel at 0.
                this.score = taskRecord.getRank();
            }
            String name = this.virusName;
            if (!TextUtils.isEmpty(name)) {
                // Both sides are lowercased, so case is ignored; for example "RiskWare.A" becomes
                // "riskware.a", fails the "risk/" test and gets level 1, while "Risk/X" gets 2.
                name = name.toLowerCase(Locale.US);
                if (name.startsWith("Risk/".toLowerCase(Locale.US))) {
                    this.riskLevel = 2;
                } else if (name.startsWith("Trojan".toLowerCase(Locale.US)) || name.startsWith("G-Ware".toLowerCase(Locale.US)) || name.startsWith("PornWare".toLowerCase(Locale.US)) || name.startsWith("RiskWare".toLowerCase(Locale.US)) || name.startsWith("Tool".toLowerCase(Locale.US))) {
                    this.riskLevel = 1;
                }
            }
        }
    }

    public final String getName() {
        return this.name;
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getScore() {
        return this.score;
    }

    public final String getVirusName() {
        return this.virusName;
    }

    public final String getAlias() {
        return this.alias;
    }
}
