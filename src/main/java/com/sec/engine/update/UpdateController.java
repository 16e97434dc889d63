/*
 * Installs signature and engine files with int status codes, takes a listener, and reports the
 * data and temp directories.
 */
package com.sec.engine.update;

import com.sec.engine.core.SdkListener;

public interface UpdateController {

    public int installSignature(String path, String version, String mode);

    public int installEngine(String path, String version);

    public void setCallback(SdkListener callback);

    public String getDataDir();

    public String getTempDir();
}
