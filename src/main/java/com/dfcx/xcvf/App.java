package com.dfcx.xcvf;

import android.app.Application;
import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import app.city.data.ChannelUtils;

/**
 * The Application: the app context for the whole code (also called SPWME, UmengHelper, SdkHelper).
 */
public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        AppModulesKt.startAppKoin(this);
    }

    public Context getSharedHelper() {
        return this;
    }

    /**
     * Analytics start only after the user agreed to the privacy policy
     */
    public void initUmeng() {
        UMConfigure.init(this, ChannelUtils.getChannel(this));
    }
}
