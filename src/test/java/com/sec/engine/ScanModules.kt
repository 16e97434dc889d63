package com.sec.engine

import android.app.Application
import com.sec.engine.antivirus.AvSdkModule
import com.sec.engine.core.AppContext
import com.sec.engine.core.SdkContext
import com.sec.engine.core.SdkRegistry
import com.sec.engine.scan2.ScanManager
import com.sec.engine.scan4.ScanEngine
import com.sec.engine.security.DefaultScanPolicy
import com.sec.engine.security.EngineAdapter
import com.sec.engine.security.SecurityEngineFactory

/**
 * Joins the scan modules as the init chain joins them after the licence (environment, feature gate, scan manager with
 * the engine adapter, module registry) and returns the scan manager; one already registered is the one used.
 */
fun joinScanModules(app: Application): ScanManager {
    System.loadLibrary("secasys")
    val env = AvSdkModule(SdkContext.initialize(app))
    ScanEngine.getInstance().init(env)
    ScanEngine.getInstance().start(env, SecurityEngineFactory().modules)
    return SdkRegistry.getModule("av") as ScanManager? ?: ScanManager(env, DefaultScanPolicy()).also {
        it.setEngineCallback(EngineAdapter(it))
        SdkRegistry.registerModules(mapOf<String, AppContext>("av" to it))
    }
}
