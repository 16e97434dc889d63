/*
 * Card dialog asking the user to confirm withdrawing consent to the privacy policy and user
 * agreement. Confirm notifies the registered listener and then dismisses, while cancel only
 * dismisses. The explanatory text is built in setupViews.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.ys.clear.yjwjgl.R

import app.util2.click

class RevokeConsentDialog(context: Context) : BaseCardDialog(context) {
    var listener: OnConfirmListener? = null
        private set

    interface OnConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(onClickListen: OnConfirmListener) {
        listener = onClickListen
    }

    override fun getLayoutId(): Int = R.layout.dialog_revoke_consent
    override fun getWidthRatio(): Float = 0.8f
    override fun getEnterAnimator(): AnimatorSet? = null
    override fun getExitAnimator(): AnimatorSet? = null

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_sure).click {
            // With a null listener, confirm only closes the dialog. The dialog itself does nothing
            // beyond calling the listener and dismissing.
            listener?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }

        // SpanUtils collects the appended pieces and writes them to tv_content only on create(),
        // so create() must stay last.
        val content = SpanUtils.with(findViewById<TextView>(R.id.tv_content))
        content.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        content.append(context.getString(com.umeng.umzid.R.string.app_name))
        content.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        content.append(context.getString(com.umeng.umzid.R.string.app_name))
        content.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        content.append(context.getString(com.umeng.umzid.R.string.app_name))
        content.append("的服务。确定撤销?")
        content.create()
    }

}
