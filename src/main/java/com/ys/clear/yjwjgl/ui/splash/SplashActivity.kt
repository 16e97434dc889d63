/*
 * Shows a splash screen that opens MainActivity four seconds after the user has accepted the
 * agreement, or right away on the countdown if they had already accepted. On start it stores the
 * agreement URLs in MMKV. The "baidu" channel gets fixed URLs, and every other channel gets URLs
 * from a config request run in a main-thread coroutine. startCountdown reads the "index" extra and
 * posts delayedLaunch, which passes that value on to MainActivity. onDestroy drops pending
 * callbacks, so a destroyed splash never starts MainActivity.
 */
package com.ys.clear.yjwjgl.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.lanretec.oksd.MainActivity
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R
import app.api.base.MusicItem
import app.client.legal.net.AgreementStore
import app.account.request.AccountCallback
import app.account.request.AccountFetcher
import app.city.ui.action.Action
import app.city.data.ChannelUtils
import app.city.data.MmkvUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
    /**
     * Set in startCountdown from the launching intent and read only when delayedLaunch fires; it
     * stays 0 until then.
     */
    private var index = 0
    private val handler = Handler()

    /**
     * Reads index when it runs, not when created, so the value stored by startCountdown is the one
     * passed on.
     */
    private val delayedLaunch = Runnable { goToMain(index) }

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.activity_splash


    override fun initListeners() {

    }


    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null) // 清除所有延时任务
        // Removes a pending delayedLaunch. If the splash is destroyed within the four seconds,
        // goToMain never runs.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Back is consumed, so the splash cannot be dismissed during consent or the countdown;
        // other keys keep default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            //按下back键，不返回任何事件
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun initViews(savedInstanceState: Bundle?) {
        // Runs before the consent check, so URLs are stored on both paths, including for the
        // dialog shown next.
        getAgreementList()
        // The countdown starts only after consent. Cancelling finishes the splash without ever
        // opening MainActivity.
        if (!AgreementStore.isAgreed()) {
            Action.show(this, object : Action.ActionListener {
                override fun onCancel() {
                    finish()
                }

                override fun onAgree() {
                    AgreementStore.setAgreed(true)
                    (com.dfcx.xcvf.App.instance.getSharedHelper() as com.dfcx.xcvf.App).initUmeng()
                    startCountdown()
                }
            })
        } else {
            startCountdown()
        }
    }

    /**
     * 获取协议链接
     */
    private fun getAgreementList() {
        val channel = ChannelUtils.getChannel(this)
        // This channel gets fixed URLs and returns early, with no request.
        if (channel == "baidu") {
            //隐私政策协议
            MmkvUtils.put(
                "privacy_agreement",
                "https://h5.samplesoft.example/protocol-config/rjwjgl/463a73acfbd741d5862b38a7c79d7dde.html"
            )
            //用户协议
            MmkvUtils.put(
                "user_agreement",
                "https://h5.samplesoft.example/protocol-config/rjwjgl/415b6cbfc142433ab8ca0bb49cc63c42.html"
            )
            //SDK目录
            MmkvUtils.put(
                "sdk_list_agreement",
                "https://h5.samplesoft.example/protocol-config/rjwjgl/422d7ea39afe448898c771c2d5652ef5.html"
            )
            //信息个人明细
            MmkvUtils.put(
                "detailed_list_agreement",
                "https://h5.samplesoft.example/protocol-config/rjwjgl/30e43258fc7541edb9b37721a28d9364.html"
            )
            return
        }
        // The request is not awaited, so the countdown can start before it ends. Any exception
        // leaves the URLs already in MMKV unchanged.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = MusicItem(1).callback().getConfig()
                if (result.code == 200) {
                    if (result.data != null) {
                        // Only types 1, 2, 7 and 8 are stored, and null entries are skipped. If
                        // two entries share a type, the later URL overwrites the earlier one.
                        for (app in result.data) {
                            if (app?.protocolType != null && app.protocolType == 1) {
                                //隐私政策协议
                                MmkvUtils.put("privacy_agreement", app.protocolUrl)

                            }
                            if (app?.protocolType != null && app.protocolType == 2) {
                                //用户协议
                                MmkvUtils.put("user_agreement", app.protocolUrl)

                            }
                            if (app?.protocolType != null && app.protocolType == 7) {
                                //SDK目录
                                MmkvUtils.put("sdk_list_agreement", app.protocolUrl)

                            }
                            if (app?.protocolType != null && app.protocolType == 8) {
                                //信息个人明细
                                MmkvUtils.put("detailed_list_agreement", app.protocolUrl)

                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun initSdk() {
        val crackXs = "rjwjgl"
        val defChannel = false
        val appName = "samplesoft"
        // The callback writes both values to MMKV, replacing any stored before.
        AccountFetcher.requestAccount(crackXs, defChannel, appName, object : AccountCallback() {
            override fun applyKeys(ak: String, sk: String) {
                MmkvUtils.put("huoshan_ak", ak)
                MmkvUtils.put("huoshan_sk", sk)
            }
        })
    }


    fun startCountdown() {
        initSdk()
        // Falls back to 0 when the launching intent has no "index" extra.
        index = intent.getIntExtra("index", 0)
        handler.postDelayed(delayedLaunch, 4000) // 4000ms 倒计时
    }

    private fun goToMain(index: Int) {
        val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
        mainIntent.putExtra("tag", "splash")
        mainIntent.putExtra("index", index)
        mainIntent.putExtra("fromTag", 1)
        // If MainActivity is already in the task, the activities above it are closed instead of a
        // second copy being stacked.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(mainIntent)
        // Finishing the splash keeps Back in MainActivity from returning to it.
        finish()
    }
}
