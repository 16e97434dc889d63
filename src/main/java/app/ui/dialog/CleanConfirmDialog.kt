/*
 * Confirmation dialog with cancel and confirm buttons. Confirm calls the registered listener and
 * then dismisses, cancel only dismisses, and null is returned for both enter and exit animators.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import app.util2.click
import com.ys.clear.yjwjgl.R

/**
 * CleanConfirmDialog
 * 描述：删除确认弹框
 */
class CleanConfirmDialog(context: Context) : BaseCardDialog(context) {
    override fun getWidthRatio() = 0.8f

    override fun getLayoutId() = R.layout.dialog_clean

    override fun setupViews() {
        findViewById<TextView>(R.id.dialog_phone_clean_cancel).click {
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_phone_clean_sure).click {
            // If setListener was never called, listener is null and confirming only dismisses the
            // dialog.
            listener?.onClick()
            dismiss()
        }
    }

    /**
     * 点击监听
     */
    interface Listener {
        fun onClick()
    }

    override fun getEnterAnimator(): AnimatorSet? = null

    override fun getExitAnimator(): AnimatorSet? = null
    /*点击*/
    private var listener: Listener? = null
    /**
     * Overwrites any earlier listener, so only the last one set is called.
     */
    fun setListener(onClickListen: Listener) {
        listener = onClickListen
    }

}
