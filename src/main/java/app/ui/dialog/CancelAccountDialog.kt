/*
 * Shows an account-cancellation card dialog whose title, confirm label and warning text depend on
 * mode; confirm runs the listener and then dismisses, and cancel only dismisses.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView
import app.util2.click
import com.ys.clear.yjwjgl.R

class CancelAccountDialog(
    context: Context,
    var mode: Int,
) :
    BaseCardDialog(context) {

    interface Action {
        fun onClick()
    }

    var listener: Action? = null

    override fun setupViews() {
        // Mode 1 selects the final confirmation wording; any other value, including 0 or negative
        // numbers, falls through to the notice wording.
        if (mode == 1) {
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            // Html.fromHtml parses the font tag, so only the wrapped phrase is drawn in the given
            // red color.
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        // The listener is read when the button is clicked, so assigning it after the views are set
        // up still takes effect.
        findViewById<TextView>(R.id.tv_sure).click {
            listener?.onClick()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    fun setConfirmListener(onClickListen: Action) {
        listener = onClickListen
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_cancel_account
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

}
