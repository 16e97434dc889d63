/*
 * Reports the engine config version, read from the avl directory under the module's "av" path, as
 * log version info, with empty extra info.
 */
package com.sec.engine.security;

import com.sec.engine.core.AppContext;
import com.sec.engine.support.device.UuidProvider;
import com.sec.engine.log.upload.data.LogHeader;

public class ConfigLoader extends LogHeader {
  static { UuidProvider.init(); }

  // 取av模块目录下引擎配置的版本
  @Override
  public final void applyConfig(AppContext module) {
    String sdkVersion = AVLA.getInstance().getEngConfVersion(module.getPath("av") + "/avl");
    setVersionInfo(sdkVersion);
    setExtraInfo("");
  }
}
