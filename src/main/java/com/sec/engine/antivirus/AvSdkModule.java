/*
 * Concrete SDK module whose configuration chain starts with the native AVLA cache under av/avl,
 * with a file-based config from the conf directory attached after it. createEngine runs from the
 * BaseSdkModule constructor, before this class's constructor body. Key validity comes from the
 * native checkKey.
 */
package com.sec.engine.antivirus;

import com.sec.engine.core.SdkContext;
import com.sec.engine.config.ChainedConfig;
import com.sec.engine.cache.CacheSource;
import com.sec.engine.cache.DefaultCacheEngine;
import com.sec.engine.config.file.FileChainedConfig;
import com.sec.engine.security.AVLA;

/**
 * SDK module backed by the AVLA native engine.
 */
public final class AvSdkModule extends BaseSdkModule {
  @Override
  public final ChainedConfig createEngine() {
    String outputPath = getPath("av") + "/avl";
    CacheSource cacheSrc = new AvNativeBridge((byte) 0);
    ChainedConfig engine = new DefaultCacheEngine(outputPath, cacheSrc);
    // The file config is attached as the next link in the chain.
    engine.setNext(new FileChainedConfig(getConfDir(), getContext()));
    return engine;
  }

  public AvSdkModule(SdkContext sdkContext) {
    // The literal is stored through SdkGlobals.setDeviceId by BaseSdkModule, after the engine has
    // already been created.
    super(sdkContext, "com.sec.engine");
  }

  @Override
  public final int getKeyStatus() {
    // AvEngineManager.checkSdkKey treats only a value above 0 as a valid key.
    return AVLA.checkKey();
  }

  /**
   * Bridge CacheSource to AVLA native interface.
   */
  public static final class AvNativeBridge implements CacheSource {
    public AvNativeBridge() {
    }

    /**
     * Delegates to the no-arg constructor; createEngine uses this form.
     */
    public AvNativeBridge(byte b) {
      this();
    }

    @Override
    public final int getStatus(String operation) {
      return AVLA.getInstance().icf(operation, 1);
    }

    @Override
    public final String readValue(String key) {
      return AVLA.getInstance().gcv(key, 1);
    }

    @Override
    public final void clear() {
      AVLA.getInstance().fcf(1);
    }
  }
}
