/*
 * Shows an agreement document in a WebView, taking its address from a key stored through
 * MmkvUtils. onCreate reads the launch extras, then loadContent sets up the web view and either
 * loads a stored address at once or first fetches the config list through getAgreementList. That
 * fetch saves each protocol URL under its key and, whether it succeeds or throws, ends in
 * loadAgreementPage, which loads the stored address or an error page. The url field holds a key
 * name such as "user_agreement", not an address.
 */
package com.lanretec.oksd.vvcf

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.api.base.MusicItem
import app.city.data.ActivityStack
import app.city.data.MmkvUtils
import com.mivozo.vvfc.ApiResponse
import com.data.model.ConfigEntry
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.ys.clear.yjwjgl.R
import app.util2.loadGGNative
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AgreementActivity : AppCompatActivity() {

    /**
     * Holds a storage key name matched in loadContent and loadAgreementPage; with type 0 an
     * unmatched or null value ends on the error page, with any other type nothing is loaded.
     */
    var url: String? = null
    var type: Int = 0 //为0时先请求协议列表再加载页面
    /**
     * Replaces the header text with each title the loaded page reports, so the header follows the
     * document shown.
     */
    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }
    private val webViewClient: WebViewClient = AgreementWebViewClient()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {
            // Any exception from locking portrait is swallowed so that creation still continues.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        // Registered here and removed again in onDestroy.
        ActivityStack.getInstance().addActivity(this)
        initImmersionBar()
        // Must follow setContentView, because parseIntent goes on to loadContent, which looks up
        // views in this layout.
        parseIntent()
    }

    private fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.nav_bar)
            .init()
    }

    fun getLayoutId(): Int {
        return R.layout.activity_agreement
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Child views are removed before the WebView is destroyed, and any failure during
            // teardown is swallowed.
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
            ActivityStack.getInstance().removeActivity(this)
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back finishes the activity instead of stepping back through WebView history; the event
        // is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.webView).resumeTimers();
        findViewById<WebView>(R.id.webView).onResume();
    }

    private fun parseIntent() {

        val intent = intent
        // Without extras, url stays null and type stays 0, so the list is fetched and the error
        // page is then loaded.
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            readExtras(bundle)
        }
        loadContent()
    }

    private fun getAgreementList() {
        // A Main-dispatcher scope, so handling the result and loading the page in finally both run
        // on the UI thread.
        val uiScope = CoroutineScope(Dispatchers.Main)
        uiScope.launch {
            try {
                // Only code 200 with non-null data updates storage; any other response leaves
                // previously stored addresses as they were.
                val result: ApiResponse<List<ConfigEntry>> = MusicItem(1).callback().getConfig()
                //返回code等于200执行
                if (result.code == 200) {
                    //响应体不为空执行
                    if (result.data != null) {
                        // Type 1 goes to privacy_agreement, 2 to user_agreement, 7 to
                        // sdk_list_agreement and 8 to detailed_list_agreement; other types and
                        // null entries are skipped, and a later entry of the same type overwrites
                        // an earlier one.
                        for (re in result.data!!) {
                            if (re?.protocolType == 1) MmkvUtils.put("privacy_agreement", re.protocolUrl)
                            if (re?.protocolType == 2) MmkvUtils.put("user_agreement", re.protocolUrl)
                            if (re?.protocolType == 7) MmkvUtils.put("sdk_list_agreement", re.protocolUrl)
                            if (re?.protocolType == 8) MmkvUtils.put("detailed_list_agreement", re.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
            } finally {
                //请求完成
                loadAgreementPage()
            }
        }
    }

    private fun readExtras(bundle: Bundle) {
        // Empty defaults make a missing url act like an unknown key.
        url = bundle.getString("url", "")
        bundle.getString("title", "")
        // Type 0, the default, always fetches before loading; any other value uses the stored
        // address when one is present.
        type = bundle.getInt("type", 0)
    }

    private fun initBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this@AgreementActivity.finish()
        }
    }

    private fun initWebView() {
        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = webViewClient
        findViewById<WebView>(R.id.webView).webChromeClient = chromeClient
        // With the app cache off and LOAD_NO_CACHE, each load goes to the network instead of a
        // cached copy.
        webSettings.setAppCacheEnabled(false) //不使用缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // 支持缩放（适配到当前屏幕）
        webSettings.setSupportZoom(true)

        // 将图片调整到合适的大小
        webSettings.useWideViewPort = true
        // Together with the wide viewport, SINGLE_COLUMN fits page content to the screen width.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        // 设置可以被显示的屏幕控制
        webSettings.displayZoomControls = true

        // 设置默认字体大小
        webSettings.defaultFontSize = 12
    }

    private fun loadContent() {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        loadGGNative(rlTop)
        initWebView()
        // Example: type 1 with url "privacy_agreement" and a stored address records the event and
        // loads it directly; with nothing stored, the list is fetched and loadAgreementPage loads
        // the new address or the error page.
        if(type == 0){
            getAgreementList()
        }else{
            // This when has no else branch, so with a nonzero type an unknown key loads nothing.
            when (url) {
                "user_agreement" -> {
                    MobclickAgent.onEvent(this, "yhxy")
                    if (MmkvUtils.getString("user_agreement").isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString("user_agreement"))
                    }
                }

                "sdk_list_agreement" -> {
                    if (MmkvUtils.getString("sdk_list_agreement").isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString("sdk_list_agreement"))
                    }
                }

                "detailed_list_agreement" -> {
                    if (MmkvUtils.getString("detailed_list_agreement").isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString("detailed_list_agreement"))
                    }
                }

                "privacy_agreement" -> {
                    MobclickAgent.onEvent(this, "ysxy")
                    if (MmkvUtils.getString("privacy_agreement").isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString("privacy_agreement"))
                    }
                }
            }

        }
        // Wired after any load request; on the fetch path the page arrives later, so back already
        // works while it loads.
        initBackButton()
    }

    private fun loadAgreementPage() {
        // Reached only from the finally block of getAgreementList, after storage has had its
        // chance to update.
        when (url) {
            "user_agreement" -> {
                MobclickAgent.onEvent(this, "yhxy")
                if (MmkvUtils.getString("user_agreement").isNullOrEmpty()) {
                    // Still empty after the fetch, so a fixed error address is loaded instead.
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString("user_agreement"))
                }
            }

            "sdk_list_agreement" -> {
                if (MmkvUtils.getString("sdk_list_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString("sdk_list_agreement"))
                }
            }

            "detailed_list_agreement" -> {
                if (MmkvUtils.getString("detailed_list_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString("detailed_list_agreement"))
                }
            }

            "privacy_agreement" -> {
                MobclickAgent.onEvent(this, "ysxy")
                if (MmkvUtils.getString("privacy_agreement").isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MmkvUtils.getString("privacy_agreement"))
                }
            }
            else -> {
                // Unknown or null keys also end on the error address.
                findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
            }
        }
    }
}
