/*
 * Shows a screen whose Lottie animation, once it reaches its last frame, opens CleanResultActivity
 * with clean_type 5 and closes this screen. Back presses and the back icon both go through
 * showExitDialog, whose confirm action sets cancelled and finishes the activity. ListObserver
 * reads cancelled so that a list update arriving after such a cancel does not open the result
 * screen.
 */
package com.lanretec.oksd.battery2

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R
import com.lanretec.oksd.zsdw.CleanResultActivity
import app.util2.loadGGNative
import app.util2.loadInter

class WifiOptimizeActivity : BaseActivity() {

    private var exitDialog: app.ui.dialog.CleanConfirmDialog? = null
    /**
     * Set only by the exit dialog's confirm action and checked by ListObserver before it
     * navigates.
     */
    private var cancelled = false

    /**
     * Back presses ask for confirmation instead of closing the screen directly.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_optimize
    }

    override fun initListeners() {

    }

    @SuppressLint("WrongConstant")
    inner class ListObserver : Observer<List<Any>?> {

        /**
         * Must be assigned before onChanged runs, or reading this lateinit property throws.
         */
        lateinit var activity: WifiOptimizeActivity

        override fun onChanged(data: List<Any>?) {
            // Skips navigation once the user has chosen to leave through the exit dialog.
            if (activity.cancelled) return
            activity.startActivity(Intent(activity, CleanResultActivity::class.java)
                .putExtra("clean_type", 5))
            activity.finish()
        }
    }

    inner class StringObserver : Observer<String?> {
        override fun onChanged(data: String?) = Unit
    }

    override fun initViews(savedInstanceState: Bundle?) {
        loadGGNative(findViewById(R.id.ll_wifi_optimize_top))
        loadInter()
        val back = findViewById<android.widget.ImageView>(R.id.iv_wifi_optimize_back)
        app.city.data.ClickHelper.bindClick(back, object : app.city.data.ClickHelper.Action {
            override fun onClick() {
                showExitDialog()
            }
        })
        val lottie = findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.lottie_wifi_optimize)
        lottie.addAnimatorUpdateListener(object : android.animation.ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: android.animation.ValueAnimator) {
                // The fraction equals 1f only when the animation reaches its end, so the result
                // screen opens then.
                if (animator.animatedFraction == 1f) {
                    startActivity(
                        android.content.Intent(this@WifiOptimizeActivity, CleanResultActivity::class.java)
                            .putExtra("clean_type", 5)
                    )
                    finish()
                }
            }
        })
    }

    private fun showExitDialog() {
        // Created once and reused, while the listener is set again on each call.
        if (exitDialog == null) exitDialog = app.ui.dialog.CleanConfirmDialog(this)
        exitDialog!!.setListener(object : app.ui.dialog.CleanConfirmDialog.Listener {
            override fun onClick() {
                cancelled = true
                finish()
            }
        })
        // Avoids showing the dialog over an activity that is already closing.
        if (!this.isFinishing) exitDialog!!.show()
    }
}
