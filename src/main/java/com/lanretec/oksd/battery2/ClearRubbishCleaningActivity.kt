/*
 * Shows a cleaning screen for about two seconds, then records the clean time and opens the result
 * screen with the size it was given. initViews loads the ads and reads "cleanSize" from the
 * launching intent. initListeners schedules message 1 two seconds ahead, and the handler acts on
 * it. Back press and the back icon both open a confirm dialog, and confirming it drops the pending
 * message and finishes, so the result screen is not opened.
 */
package com.lanretec.oksd.battery2

import com.lanretec.oksd.zsdw.CleanResultActivity
import app.util2.loadGGNative
import app.util2.loadInter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import app.city.data.MmkvUtils
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R
import org.jetbrains.anko.internals.AnkoInternals

class ClearRubbishCleaningActivity : BaseActivity() {

    /**
     * Created on the first exit attempt and then reused; its listener is set again each time it is
     * shown.
     */
    private var exitDialog: app.ui.dialog.CleanConfirmDialog? = null
    /**
     * Null when the intent has no "cleanSize" extra, and then passed on as null.
     */
    var cleanSize: String? = null
    private var cancelled = false

    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                if (cancelled) return
                // Stored in seconds, e.g. 1700000000123 ms is saved as 1700000000.
                MmkvUtils.put("weixinCleanTime", System.currentTimeMillis() / 1000)
                AnkoInternals.internalStartActivity(
                    this@ClearRubbishCleaningActivity
                    ,CleanResultActivity::class.java
                    ,arrayOf(
                        Pair("clean_type",7
                        ),Pair("cleanSize",
                            cleanSize)))
                // Finishing after the start keeps back from the result screen from returning here.
                finish()
            }
        }
    }

    override fun onBackPressed() {
        showExitDialog()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_clear_rubbish_cleaning
    }
    override fun initListeners() {
        // Delivered on the main thread after 2000 ms.
        handler.sendEmptyMessageDelayed(1, 2000)
    }

    private fun showExitDialog() {
        if (exitDialog == null) exitDialog = app.ui.dialog.CleanConfirmDialog(this)
        exitDialog!!.setListener(object : app.ui.dialog.CleanConfirmDialog.Listener {
            override fun onClick() {
                // Removing the message before finishing keeps the handler from opening the result
                // screen after the user quits.
                handler.removeCallbacksAndMessages(null)
                finish()
            }
        })
        // Skips showing a dialog on a window that is already closing.
        if (!this.isFinishing) exitDialog!!.show()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadGGNative(findViewById(R.id.ll_clear_rubbish_cleaning_top))
        loadInter()

        cleanSize = intent.getStringExtra("cleanSize")
        val back = findViewById<android.widget.ImageView>(R.id.iv_clear_rubbish_cleaning_back)
        app.city.data.ClickHelper.bindClick(back, object : app.city.data.ClickHelper.Action {
            override fun onClick() {
                // 点击清理中返回：弹出确认框
                showExitDialog()
            }
        })
    }
}
