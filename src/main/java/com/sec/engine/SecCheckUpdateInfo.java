package com.sec.engine;

public interface SecCheckUpdateInfo {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_VIRUS_DATABASE = 1;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_NO_UPDATE = 0;
    public static final int RESULT_NEEDS_UPDATE = 1;

    public abstract int getType();

    public abstract String getNewVersion();

    public abstract long getSize();

    public abstract int getResult();
}
