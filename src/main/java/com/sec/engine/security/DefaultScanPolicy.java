/*
 * Scan configuration that always enables cloud scanning and reports a fixed priority of 3.
 */
package com.sec.engine.security;

import com.sec.engine.scan2.DefaultScanConfig;

public final class DefaultScanPolicy extends DefaultScanConfig {
  @Override
  public final boolean isCloudEnabled() {
    return true;
  }

  @Override
  public final int getPriority() { return 3; }
}
