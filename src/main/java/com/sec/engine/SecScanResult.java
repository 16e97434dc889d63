package com.sec.engine;

public interface SecScanResult {
    static final int DANGER_LEVEL_SAFE = 0;
    static final int DANGER_LEVEL_WARN = 1;
    static final int DANGER_LEVEL_RISKY = 2;
    static final int DANGER_LEVEL_MALICIOUS = 3;

    public abstract String getPath();

    public abstract String getPackageName();

    public abstract String getAppName();

    public abstract String getVirusName();

    public abstract String getVirusDescription();

    public abstract int getDangerLevel();
}
