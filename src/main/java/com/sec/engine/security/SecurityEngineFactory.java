/*
 * Initializes the antivirus SDK module. createEnv wraps the context in an AvSdkModule and migrates
 * legacy data, and checkEnvironment loads the native library. getCheckers returns the config and
 * signature-library unzip steps. initModule builds the ScanManager and CloudEngine and attaches an
 * EngineAdapter as the engine callback. It then registers a synchronized scanner, queues a scan of
 * installed packages, registers both modules, refreshes signatures and starts log upload.
 */
package com.sec.engine.security;

import android.util.ArrayMap;

import com.sec.engine.antivirus.AvSdkModule;
import com.sec.engine.antivirus.InitException;
import com.sec.engine.antivirus.SdkInitializer;
import com.sec.engine.core.data.AssetUnzipper;
import com.sec.engine.cloud.CloudEngine;
import com.sec.engine.app.info.RuntimeFlags;
import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkContext;
import com.sec.engine.core.SdkModule;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.log.upload.LogParams;
import com.sec.engine.log.upload.LogSender;
import com.sec.engine.report.FeedbackFlag;
import com.sec.engine.scan2.ScanManager;
import com.sec.engine.search.InstalledPackageSource;
import com.sec.engine.antivirus.SdkConfChecker;
import com.sec.engine.antivirus.AvSigLibChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SecurityEngineFactory extends SdkInitializer {
  @Override
  public final SdkModule createEnv(SdkContext ctx) {
    final AvSdkModule env = new AvSdkModule(ctx);
    migrateLegacyData(env);
    return env;
  }


  @Override
  public final boolean checkEnvironment() {
    // 加载so，失败返回false；成功返回true
    return loadNativeLibrary("secasys");
  }

  @Override
  public final List<AssetUnzipper.UnzipStep> getCheckers() {
      List<AssetUnzipper.UnzipStep> checkers = new ArrayList<>();
    checkers.add(new SdkConfChecker());
    checkers.add(new AvSigLibChecker());
    return checkers;
  }

  @Override
  public final boolean initModule(SdkModule environment) throws InitException {
    final ScanManager manager;
    final CloudEngine cloudEngine;
    try {
      manager = new ScanManager(environment, new DefaultScanPolicy());
      cloudEngine = new CloudEngine(environment);
    } catch (Exception error) {
      // Construction failures surface as InitException carrying the original cause, before
      // anything is registered.
      throw new InitException(error.getLocalizedMessage(), error);
    }
    // Set before the installed-package task is submitted below.
    manager.setEngineCallback(new EngineAdapter(manager));
    RuntimeFlags.markReady();
    // 把manager设置进去
    SecEngineFacade.getInstance().registerCallback(new SynchronizedScanner(manager));

    manager.submitTask(new InstalledPackageSource(environment.getContext(), false, 0));
    // Capacity 2 fits the two modules registered next.
    Map<String, AppContext> modules = new ArrayMap<>(2);
    modules.put("av", manager);
    modules.put("orion", cloudEngine);
    SdkRegistry.registerModules(modules);
    manager.refreshSignatures();

    // ConfigLoader is given as the header class for the log sender.
    LogSender.launch(LogParams.LogParamsBuilder.create(environment).withHeaderClass(ConfigLoader.class)
        .useDefaultMode().withEnabledFlag().build());
    FeedbackFlag.markInitialized();
    return true;
  }

    @Override
    public final boolean initAvModule(SdkModule environment, int cloudFlag) {
        // The cast expects the module built by createEnv; any other SdkModule type throws
        // ClassCastException.
        return ((AvSdkModule) environment).checkFeature(cloudFlag);
    }

  @Override
  public final String getVersion() {
    return "3.0.0";
  }
}
