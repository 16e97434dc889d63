package com.sec.engine.stats.upload;

import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.report.error.code.ErrorCodeFormatter;

/**
 * The record of one update check or update run: which conf files were fetched ({@code flags} 1 engine conf,
 * 2 siglib conf, 4 engine, 8 siglib), what they cost, and the result code.
 */
public final class UploadReport extends BaseReport {
    public long startTime;
    public int networkType;
    public String resultCode;
    public String resultMessage;
    public int flags;
    public String resolvedConfUrl;
    public String enginePath;
    public long stepCost;
    public String libVersion;
    public String engineConfUrl;
    public long engineConfCost;
    public String libConfUrl;
    public long libConfCost;
    public boolean ready;
    public String userId;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setResolvedConfUrl(String resolvedConfUrl) {
        this.resolvedConfUrl = resolvedConfUrl;
    }

    public void setEnginePath(String enginePath) {
        this.enginePath = enginePath;
    }

    public void setStepCost(long stepCost) {
        this.stepCost = stepCost;
    }

    public void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    public void setEngineConfUrl(String engineConfUrl) {
        this.engineConfUrl = engineConfUrl;
    }

    public void setEngineConfCost(long engineConfCost) {
        this.engineConfCost = engineConfCost;
    }

    public void setLibConfUrl(String libConfUrl) {
        this.libConfUrl = libConfUrl;
    }

    public void setLibConfCost(long libConfCost) {
        this.libConfCost = libConfCost;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getFlags() {
        return flags;
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String buildReport() {
        return "#U;" + startTime + ";" + networkType + ";" + resultCode + ";" + resultMessage + ";" + flags + ";" + resolvedConfUrl + ";" + enginePath + ";" + stepCost + ";" + libVersion + ";" + engineConfUrl + ";" + engineConfCost + ";" + libConfUrl + ";" + libConfCost + ";" + ready + ";" + userId;
    }

    public static final class Codes {
        private Codes() {
        }

        /** Result code of a stage ("1" engine, "2" siglib). */
        public static String build(String stage, String code) {
            return ErrorCodeFormatter.format(stage, code);
        }
    }
}
