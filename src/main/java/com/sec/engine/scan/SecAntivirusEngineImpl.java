/*
 * Implements the SecAntivirusEngine API by forwarding calls to the SecEngineFacade singleton and,
 * where the facade returns an OperationResult, returning its int code. A null result maps to -1.
 * initEngine validates the SecSdkConfig, applies its logging, network and language settings to
 * Logger and SdkSettings, then initialises the facade. checkUpdate and update return -4 without
 * contacting the facade while SdkSettings reports itself disabled. The single instance comes from
 * a nested holder class.
 */
package com.sec.engine.scan;

import com.sec.engine.SecAntivirusEngine;
import com.sec.engine.SecAvCheckUpdateCallback;
import com.sec.engine.SecAvUpdateCallback;
import com.sec.engine.SecScanCallback;
import com.sec.engine.SecScanResult;
import com.sec.engine.SecSdkConfig;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.security.SecEngineFacade;
import com.sec.engine.security.OperationResult;
import com.sec.engine.util.Logger;

import java.util.List;

public final class SecAntivirusEngineImpl extends SecAntivirusEngine {

    public SecAntivirusEngineImpl() {
    }

    /**
     * INSTANCE is created when InstanceHolder is first initialised, which happens on the first
     * call here.
     */
    public static SecAntivirusEngineImpl getInstance() {
        return SecAntivirusEngineImpl.InstanceHolder.getInstance();
    }
    
    @Override
    public String getEngineVersion() {
        return SecEngineFacade.getInstance().getSignatureVersion();
    }
    
    @Override
    public String getVirusDatabaseVersion() {
        return SecEngineFacade.getInstance().getEngineVersionName();
    }
    
    @Override
    public int checkUpdate(SecAvCheckUpdateCallback callback) {
        // The enabled state is set in initEngine from SecSdkConfig.isNetworkEnabled, so disabling
        // the network there makes this return -4.
        if (!SdkSettings.isEnabled()){
            return -4;
        }else{
            OperationResult checkUpdate = SecEngineFacade.getInstance().checkUpdate(callback);
            // A null result becomes -1; otherwise the facade's own code is passed through.
            return null == checkUpdate ? -1 : checkUpdate.getCode();
        }
    }
    
    @Override
    public int update(SecAvUpdateCallback callback) {
        if (!SdkSettings.isEnabled()){
            return -4;
        }else{
            OperationResult update = SecEngineFacade.getInstance().update(callback);
            return null == update ? -1 : update.getCode();
        }
    }
    
    @Override
    public void stopUpdate() {
        SecEngineFacade.getInstance().getInitCode();
    }
    
    @Override
    public int scanAll(int code, boolean b, List<String> list, SecScanCallback callback) {
        // The facade takes the callback second and the boolean last, unlike this method's
        // parameter order.
        OperationResult result = SecEngineFacade.getInstance().scanWithFilter(code,
                callback, list, b);
        return null == result ? -1 : result.getCode();
    }
    
    @Override
    public int scanDir(int code, List<String> list, SecScanCallback callback) {
        OperationResult result = SecEngineFacade.getInstance().scanDirs(code, list, callback);
        return null == result ? -1 : result.getCode();
    }
    
    @Override
    public SecScanResult scanFile(int i, String s) {
        return SecEngineFacade.getInstance().scanFileResult(i,s);
    }
    
    @Override
    public SecScanResult scanInstallApp(int i, String s) {
        return SecEngineFacade.getInstance().scanFile(i, s);
    }
    
    @Override
    public int scanInstallApps(int i, boolean b, SecScanCallback callback) {
        OperationResult result = SecEngineFacade.getInstance().scanAsync(i, callback, b);
        return null == result ? -1 : result.getCode();
        
    }
    
    @Override
    public void stopScan() {
        SecEngineFacade.getInstance().getStatusCode();
    }

    public static final class InstanceHolder {
    
        public static final SecAntivirusEngineImpl INSTANCE = new SecAntivirusEngineImpl();
    
        public static SecAntivirusEngineImpl getInstance() {
            return INSTANCE;
        }
    }
    
    static {
        // Runs once at class initialisation, so SdkGlobals has its session id before getInstance
        // or initEngine can execute.
        SdkGlobals.setSessionId("3.0.2");
    }
    
    public static OperationResult initEngine(SecSdkConfig sdkConfig) {
        OperationResult checkResult;
        // Validation reports the first problem found, a null config before a null context, each as
        // invalidArgument.
        if (sdkConfig == null) {
            checkResult = OperationResult.invalidArgument(String.format("%s must not be null", "sdkConfig"));
        } else if (sdkConfig.getContext() == null) {
            checkResult = OperationResult.invalidArgument(String.format("%s must not be null", "context"));
        } else {
            checkResult = OperationResult.success();
        }
        
        if(checkResult.isOk()){
            int logDebugState_ = sdkConfig.getLogDebugState();
            
            
            // -1 leaves Logger's verbosity unchanged; 1 turns it on, and any other value turns it
            // off.
            if (logDebugState_ != -1) { 
                Logger.setVerbose(logDebugState_ == 1);
            }
   
            SdkSettings.setEnabled(sdkConfig.isNetworkEnabled());
            SdkSettings.setSdkVersion(sdkConfig.getLanguage());
            // Obtains the singleton first so the facade instance exists before its static
            // initEngine runs; the returned reference is discarded.
            SecEngineFacade.getInstance();
            checkResult = SecEngineFacade.initEngine(sdkConfig.getContext());
        }
    
        // Either the validation failure or the facade's initialisation result.
        return checkResult;
    }
    
    
}
