/*
 * Runs a one-key optimize screen. A background thread lists the external storage root, reports
 * each entry's path to the main-thread handler and deletes top-level files whose text after the
 * first dot is apk, log or tmp. It then schedules delayed messages that switch the screen from the
 * clearing mode to the WIFI mode and finally open the result screen. Back presses and the back
 * icon both go through the exit dialog, which clears pending messages and sets cleanFinished so no
 * later step can open the result screen.
 */
package com.lanretec.oksd.zsdw

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.loadGGNative
import app.util2.loadInter
import app.city.data.ClickHelper
import app.city.data.RotateAnimator
import app.ui.dialog.CleanConfirmDialog
import com.lanretec.oksd.xcsd.BaseActivity
import com.lanretec.oksd.zsdw.CleanResultActivity
import com.ys.clear.yjwjgl.R
import java.io.File
import java.util.HashMap

class SPWMU : BaseActivity() {
    /**
     * Lazily created by findViewCached and maps layout ids to looked-up views, so repeated casts
     * in the handler and updateViewsForMode avoid new findViewById calls.
     */
    private var viewCache: HashMap<Int, View?>? = null
    var isClearMode = true
    /**
     * Set only by the exit dialog's confirm, and it keeps message 2 from opening the result screen
     * if that message is delivered after the user has left.
     */
    internal var cleanFinished = false
    private var exitDialog: CleanConfirmDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_onekey_optimize
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    internal fun showExitDialog() {
        if (exitDialog == null) {
            exitDialog = CleanConfirmDialog(this)
        }
        // The listener is set again on every call, so the reused dialog always finishes this
        // activity.
        exitDialog!!.setListener(object : CleanConfirmDialog.Listener {
            override fun onClick() {
                // Passing null drops every pending message, including the delayed 4, 1 and 2
                // messages posted after the scan.
                handler.removeCallbacksAndMessages(null)
                cleanFinished = true
                finish()
            }
        })
        if (!isFinishing) {
            exitDialog!!.show()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val topBar = findViewCached(R.id.ll_onekey_optimize_top) as LinearLayout
        loadGGNative(topBar)
        loadInter()
        updateViewsForMode()
        ClickHelper.bindClick(
            findViewCached(R.id.iv_onekey_optimize_back) as ImageView,
            object : ClickHelper.Action {
                override fun onClick() {
                    showExitDialog()
                }
            })
    }

    /**
     * Created during construction with the no-argument Handler constructor, so it is bound to the
     * main thread's looper and its UI updates run there even when the scan thread sends the
     * messages.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    isClearMode = false
                    updateViewsForMode()
                }
                // Message 2 comes last, four seconds after the scan ends, and it opens the result
                // screen with clean_type 1.
                2 -> if (!cleanFinished) {
                    startActivity(Intent(this@SPWMU, CleanResultActivity::class.java).putExtra("clean_type", 1))
                    finish()
                }
                4 -> {
                    val tvClearPath = findViewCached(R.id.tv_clear_path) as TextView
                    tvClearPath.text = "检测完成，自动帮您清理……"
                }
                else -> if (msg.obj != null) {
                    val tvPath = findViewCached(R.id.tv_clear_path) as TextView
                    tvPath.text = "检测位置：" + msg.obj.toString()
                }
            }
        }
    }

    override fun initListeners() {
        // The scan runs on a separate thread because listing and deleting files would block the
        // UI. All view changes go through the handler.
        object : Thread() {
            override fun run() {
                val file = Environment.getExternalStorageDirectory()
                var arr: Array<File>?
                if (file.exists()) {
                    if (file.isDirectory) {
                        // Only direct children of the root are visited. Nothing recurses into
                        // subdirectories.
                        if (file.listFiles() != null && file.listFiles().size > 0) {
                            arr = file.listFiles()
                            for (f in arr!!) {
                                val msg = Message()
                                msg.obj = f.absolutePath
                                handler.sendMessage(msg)
                                if (f.name.length > 0) {
                                    if (f.name.contains(".")) {
                                        // The suffix starts after the first dot, so crash.log
                                        // gives log and is deleted, while a.b.tmp gives b.tmp and
                                        // is kept.
                                        val end = f.name.substring(f.name.indexOf(".") + 1)
                                        if (f.isFile && ("apk" == end || "log" == end || "tmp" == end)) {
                                            f.delete()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // 4: scan finished, 1: switch to the WIFI step, 2: open the result screen
                handler.sendEmptyMessageDelayed(4, 1000)
                // The delays count from the end of the scan, so the scan-done text shows at 1 s,
                // the mode switch at 3 s and the result screen at 4 s.
                handler.sendEmptyMessageDelayed(1, 3000)
                handler.sendEmptyMessageDelayed(2, 4000)
            }
        }.start()
    }

    /**
     * Only visibility, the label and which spinner rotates change here. The WIFI mode also hides
     * the path text.
     */
    fun updateViewsForMode() {
        if (isClearMode) {
            (findViewCached(R.id.iv_onekey_clear_loading) as ImageView).visibility = View.VISIBLE
            (findViewCached(R.id.iv_onekey_wifi_loading) as ImageView).visibility = View.INVISIBLE
            (findViewCached(R.id.tv_clear_path) as TextView).visibility = View.VISIBLE
            (findViewCached(R.id.tv_clear_name) as TextView).text = "垃圾清理"
            RotateAnimator.startContinuousRotation(
                findViewCached(R.id.iv_onekey_clear_loading) as ImageView
            )
        } else {
            (findViewCached(R.id.iv_onekey_clear_loading) as ImageView).visibility = View.INVISIBLE
            (findViewCached(R.id.iv_onekey_wifi_loading) as ImageView).visibility = View.VISIBLE
            (findViewCached(R.id.tv_clear_path) as TextView).visibility = View.INVISIBLE
            (findViewCached(R.id.tv_clear_name) as TextView).text = "WIFI信道优化"
            RotateAnimator.startContinuousRotation(
                findViewCached(R.id.iv_onekey_wifi_loading) as ImageView
            )
        }
    }

    fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        // A null result is stored too, but because it is still null the next call looks it up
        // again.
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}
