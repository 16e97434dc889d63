/*
 * Confirmation dialog taking 80% of the screen width: cancel only closes it, while the confirm
 * button first calls the listener stored by setListener, then closes.
 */
package app.ui.dialog2

import android.app.Activity
import android.widget.TextView
import com.ys.clear.yjwjgl.R

/**
 * 확인弹窗
 */
class ConfirmDialog(activity: Activity) : BaseCardDialog(activity) {

    /**
     * Stays null until setListener is called, in which case confirming just dismisses.
     */
    private var listener: OnConfirmListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_exit_confirm

    override fun getWidthRatio(): Float = 0.8f

    override fun getTopView(): Nothing? = null

    override fun getBottomView(): Nothing? = null

    override fun initEvent() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_out).setOnClickListener {
            // Runs before dismiss, so the callback still sees the dialog showing.
            listener?.onConfirm()
            dismiss()
        }
    }

    fun getListener(): OnConfirmListener? = listener

    fun setListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
