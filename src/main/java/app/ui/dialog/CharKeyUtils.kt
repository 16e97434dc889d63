/*
 * Shows a permission prompt card whose message depends on type, and reports a tap on tv_sure to a
 * caller-set Listener before closing. The overrides give BaseCardDialog its layout, a 0.8 width
 * ratio and no enter or exit animators.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import app.util2.click
import com.ys.clear.yjwjgl.R

/**
 * 权限提示弹窗
 */
class CharKeyUtils(mContext: Context, val type: Int = 0) : BaseCardDialog(mContext) {
    override fun getWidthRatio() = 0.8f

    override fun getLayoutId() = R.layout.dialog_char_key

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_sure).click {
            // If setListener was never called, the safe call does nothing and the tap only
            // dismisses.
            listener?.onClick()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
        // Type 0 sets the storage text and 1 the camera text; any other value leaves tv_content as
        // the layout defines it.
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_content).text =
                    "需要访问您的“存储权限”，提供全面的管理文件服务，请开启权限"
            }

            1 -> {
                findViewById<TextView>(R.id.tv_content).text =
                    "当前应用缺少相机权限，无法正常使用手电筒。请授予所需权限。"
            }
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
    fun setListener(onClickListen: Listener) {
        listener = onClickListen
    }
}
