/*
 * Shows a card dialog with sort choices. Confirming reports the checked choice as an integer to
 * the listener, then closes; cancelling closes without a callback. The overridden hooks give the
 * base dialog its layout, view wiring, dim level and null animators.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.RadioButton
import android.widget.TextView
import com.ys.clear.yjwjgl.R

class SortDialog(mContext: Context) : BaseCardDialog(mContext) {
    /**
     * Null until setListener is called; confirming before then still dismisses but reports
     * nothing.
     */
    private var listener: Action? = null

    fun setListener(onSelectorSortListen: Action) {
        this.listener = onSelectorSortListen
    }

    override fun getLayoutId() = R.layout.dialog_sort

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // If no radio button is checked, no callback fires, but the dialog still dismisses.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Sort keys: 1 = name, 2 = size, 3 = time
            if (findViewById<RadioButton>(R.id.rb_sort_name).isChecked) {
                listener?.onSortSelected(1)
            } else if (findViewById<RadioButton>(R.id.rb_sort_size).isChecked) {
                listener?.onSortSelected(2)
            } else if (findViewById<RadioButton>(R.id.rb_sort_time).isChecked) {
                listener?.onSortSelected(3)
            }
            dismiss()
        }
    }

    interface Action {
        fun onSortSelected(sort: Int)
    }

    override fun getDimAmount() = 0.8f

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }
}
