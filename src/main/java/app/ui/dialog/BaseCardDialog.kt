package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window

/**
 * Base of the app's card dialogs: the subclass's layout, a share of the screen wide, the screen dimmed behind it,
 * and the subclass's enter and exit animations when it has them.
 */
abstract class BaseCardDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    open fun getWidthRatio(): Float = 0.8f

    open fun getDimAmount(): Float = 0.5f

    open fun getEnterAnimator(): AnimatorSet? = null

    open fun getExitAnimator(): AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout((context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(getDimAmount())
        }
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        getEnterAnimator()?.start()
    }

    override fun dismiss() {
        val exit = getExitAnimator() ?: return super.dismiss()
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super@BaseCardDialog.dismiss()
            }
        })
        exit.start()
    }
}
