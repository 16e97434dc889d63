/*
 * Shows a single-button confirmation card whose button calls the optional OnConfirmListener and
 * then dismisses the dialog.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import app.util2.click
import com.ys.clear.yjwjgl.R

class ConfirmDialog(mContext: Context) : BaseCardDialog(mContext) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    var confirmListener: OnConfirmListener? = null

    override fun setupViews() {
        // The listener is looked up on click, so it may be assigned any time before then; with
        // none set, the click just dismisses.
        findViewById<TextView>(R.id.tv_sure).click {
            confirmListener?.onConfirm()
            dismiss()
        }

    }

    override fun getLayoutId(): Int {
       return R.layout.dialog_confirm
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

}
