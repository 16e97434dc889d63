/*
 * Card dialog that asks the user to confirm deleting count files, with a width ratio of 0.8 and no
 * enter or exit animation. Callers register an OnConfirmListener before showing it.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.ys.clear.yjwjgl.R

import app.util2.click

class ConfirmDeleteDialog(
    context: Context,
    private val count: Int
) : BaseCardDialog(context) {
    var listener: OnConfirmListener? = null
        private set

    interface OnConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(onClickListen: OnConfirmListener) {
        listener = onClickListen
    }

    override fun getLayoutId(): Int = R.layout.dialog_confirm_delete
    override fun getWidthRatio(): Float = 0.8f
    override fun getEnterAnimator(): AnimatorSet? = null
    override fun getExitAnimator(): AnimatorSet? = null

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_sure).click {
            // The listener is optional: with none set, confirm just dismisses, like cancel.
            listener?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_content).apply {
            // With count 3, the message says 3 files are ticked and asks whether to delete them.
            text = "您勾选了${count}个文件，是否确认删除？"
        }
    }
}
