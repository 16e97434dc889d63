/*
 * Shows a cancelable, full-width bottom sheet whose close, edit and delete icons forward edit and
 * delete clicks to an optional listener and then dismiss the dialog.
 */
package app.ui.dialog2

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import com.ys.clear.yjwjgl.R

class MoreOptionsDialog(
    activity: Activity
) : Dialog(activity, R.style.BottomSheetDialog) {

    interface Action {
        fun onEdit()
        fun onDelete()
    }

    /**
     * Read only when an icon is clicked, so a listener set after the dialog is shown still
     * receives clicks; while null, edit and delete just dismiss.
     */
    private var listener: Action? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_more_options)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // Full-width sheet anchored at the bottom of the screen
        window!!.attributes.apply {
            gravity = Gravity.BOTTOM
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        // Must run after setContentView, since the icons are looked up in the inflated layout.
        bindClickListeners()
    }

    fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }

        findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
            // The listener is called before dismiss, so it runs while the dialog is still showing.
            listener?.onEdit()
            dismiss()
        }

        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            listener?.onDelete()
            dismiss()
        }
    }

    fun setActionListener(action: Action?) {
        listener = action
    }
}
