package com.sec.engine.update;

import com.sec.engine.core.SdkListener;

public interface UpdateController {

    public int checkVersion(String product, String appInfo, String tag);

    public int checkVersion(String product, String version);

    public void setCallback(SdkListener callback);

    public String getDataDir();

    public String getTempDir();
}
