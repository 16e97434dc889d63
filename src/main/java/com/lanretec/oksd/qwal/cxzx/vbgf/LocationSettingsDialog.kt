/*
 * Shows a 300dp-wide dialog with one confirm action and two dismissing actions, reporting the
 * choice through an optional Listener set by the caller. Confirm calls onConfirm before
 * dismissing, while the close icon and tv_not_sett dismiss first and then call onCancel. With no
 * listener set, every button only dismisses.
 */
package com.lanretec.oksd.qwal.cxzx.vbgf

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.city.data.DensityUtils
import com.ys.clear.yjwjgl.R

class LocationSettingsDialog : BaseDialogFragment() {


    override fun getLayoutId(): Int {
        return R.layout.dialog_location_settings
    }

    /**
     * Nullable and read at click time, so a listener assigned after showing but before the click
     * is still called.
     */
    var listener : Listener? = null

    interface Listener {
        fun onConfirm()

        fun onCancel()
    }
    override fun onStart() {
        super.onStart()
        val params = dialog?.window?.attributes
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Width is assigned twice; the later 300dp value is the one written back to the
            // window.
            params.width = DensityUtils.dpToPx(285f).toInt()
            params.width = DensityUtils.dpToPx(300f).toInt()
            dialog?.window?.attributes = params
        }

    }


    override fun initViews() {
        super.initViews()

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCancel()
        }
        requireView().findViewById<TextView>(R.id.tv_start).setOnClickListener {
            listener?.onConfirm()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_not_sett).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCancel()
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
