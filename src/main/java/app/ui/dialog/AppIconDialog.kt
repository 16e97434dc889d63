/*
 * Shows a card dialog with the given icon and confirm and cancel buttons; confirm calls the
 * registered Action and then closes the dialog, while cancel only closes it.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.util2.click
import com.ys.clear.yjwjgl.R

class AppIconDialog(mContext: Context, val icon: Drawable) : BaseCardDialog(mContext) {

    interface Action {
        fun onClick()
    }

    private var confirmListener: Action? = null

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_sure).click {
            // The listener is read at click time and stays null until setConfirmListener is
            // called; with none set, a confirm click still dismisses.
            confirmListener?.onClick()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }

        // The icon comes from the constructor, so it is fixed for the life of this dialog
        // instance.
        findViewById<AppCompatImageView>(R.id.im_app_icon).setImageDrawable(icon)
    }

    fun setConfirmListener(onClickListen: Action) {
        confirmListener = onClickListen
    }

    override fun getLayoutId(): Int {
       return R.layout.dialog_app_icon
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
