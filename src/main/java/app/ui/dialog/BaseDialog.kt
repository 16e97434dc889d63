/*
 * Fills a card dialog's layout with the given title and content text, passes the container frame
 * to loadGGNative, and dismisses the dialog on a tap of the tv_i_know view.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.util2.loadGGNative
import com.ys.clear.yjwjgl.R

class BaseDialog(
    context: Context,  var title: String?,  var content: String?
) : BaseCardDialog(context) {
    private var mContext: Context? = context

    override fun setupViews() {
        (mContext as Activity).loadGGNative(findViewById<FrameLayout>(R.id.fl_container), 1)
        findViewById<TextView>(R.id.tv_city).text = title
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.tv_i_know).setOnClickListener { dismiss() }
    }

    override fun getLayoutId() = R.layout.dialog_base
    override fun getDimAmount() = 0.8f

    override fun getEnterAnimator(): Nothing? {
        return null
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }
}
