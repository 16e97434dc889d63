/*
 * Shows a loading screen for about two seconds, then opens ClearRubbishActivity and closes itself.
 * initListeners starts a short thread that only posts message 1 with a 2000 ms delay to the
 * handler, which runs on the main looper. Back press and the back icon show a confirm dialog.
 * Confirming removes pending messages, sets cancelled and finishes, and the handler checks
 * cancelled before it opens the next screen.
 */
package com.lanretec.oksd.battery2

import app.util2.loadGGNative
import app.util2.loadInter
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R

class ClearRubbishLoadingActivity : BaseActivity() {

    /**
     * Created on the first exit attempt and reused afterwards.
     */
    private var clearDialog: app.ui.dialog.CleanConfirmDialog? = null
    private var cancelled = false

    val handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // A message that still arrives after exit was confirmed is ignored here.
                if (cancelled) return
                startActivity(Intent(
                    this@ClearRubbishLoadingActivity,
                    ClearRubbishActivity::class.java
                ))
                finish()
            }
        }
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    override fun getLayoutId(): Int {
        return  R.layout.activity_clear_rubbish_loading
    }
    override fun initListeners() {
        val thread = Thread(Runnable {
            // The thread ends right after posting, and the handler's looper counts the delay.
            handler.sendEmptyMessageDelayed(1, 2000)
        })
        thread.start()

    }
    private fun showExitDialog() {
        if (clearDialog == null) clearDialog = app.ui.dialog.CleanConfirmDialog(this)
        clearDialog!!.setListener(object : app.ui.dialog.CleanConfirmDialog.Listener {
            override fun onClick() {
                handler.removeCallbacksAndMessages(null)
                cancelled = true
                finish()
            }
        })
        // Skips showing a dialog on a window that is already closing.
        if (!this.isFinishing) clearDialog!!.show()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadGGNative(findViewById(R.id.ll_clear_rubbish_loading_top))
        loadInter()
        val back = findViewById<android.widget.ImageView>(R.id.iv_clear_rubbish_loading_back)
        app.city.data.ClickHelper.bindClick(back, object : app.city.data.ClickHelper.Action {
            override fun onClick() {
                // 点击返回：先弹确认框
                showExitDialog()
            }
        })
    }
}
