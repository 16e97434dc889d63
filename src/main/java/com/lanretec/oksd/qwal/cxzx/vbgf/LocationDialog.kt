/*
 * Shows a fixed-width location dialog whose image and texts switch among locating, success and
 * failure states through showLocationState. Success and failure both arm a one-second Timer that
 * dismisses the dialog, and each new arm cancels the earlier one. The timer is also cancelled in
 * onDestroy so a pending dismissal is dropped once the fragment is destroyed.
 */
package com.lanretec.oksd.qwal.cxzx.vbgf

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.city.data.DensityUtils
import com.bumptech.glide.Glide
import com.ys.clear.yjwjgl.R
import java.util.Timer
import java.util.TimerTask

class LocationDialog : BaseDialogFragment() {

    /**
     * Holds the pending auto-dismiss timer; it is null when none is scheduled and is replaced on
     * each scheduleDismiss call.
     */
    private var timer : Timer? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_location
    }
        /**
         * Runs on every start: height wraps the content and width is fixed at 182dp converted to
         * pixels; if the dialog or its window is null nothing changes.
         */
        override fun onStart() {
            super.onStart()
            val params = dialog?.window?.attributes
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.width = DensityUtils.dpToPx(182f).toInt()
                dialog?.window?.attributes = params
            }

        }
    override fun initViews() {
        super.initViews()
        // The dialog opens showing the locating image, matching state 1 before showLocationState
        // is ever called.
        Glide.with(this).load(R.mipmap.location_locating).into(requireView().findViewById<ImageView>(R.id.imageView))
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
    }
    /**
     * Does nothing when no timer exists; afterwards timer is null, so scheduleDismiss always
     * starts from an empty slot.
     */
    fun cancelTimer() {
        if(timer != null) {
            timer?.cancel()
            timer = null
        }
    }


    @SuppressLint("SetTextI18n")
    fun showLocationState(state : Int, address: String = "") {
        try {
            when(state) {
                // 定位中
                1 -> {
                    // Image loads are skipped once the activity is destroyed, while the text
                    // updates use the nullable view and silently do nothing when it is null.
                    if(activity != null && !activity!!.isDestroyed) {
                        Glide.with(this).load(R.mipmap.location_locating).into(requireView().findViewById<ImageView>(R.id.imageView))
                    }
                    view?.findViewById<TextView>(R.id.tvLocation)?.text =  "正在定位..."
                    view?.findViewById<TextView>(R.id.tvLocation)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tvLocation)?.setTextColor(Color.BLACK)
                    view?.findViewById<TextView>(R.id.tvCancel)?.text = "取消"
                    // The cancel text is dimmed to 0.4 alpha only while locating; states 2 and 3
                    // set it back to full opacity.
                    view?.findViewById<TextView>(R.id.tvCancel)?.alpha = 0.4f
                }
                // 定位成功
                2 -> {
                    if(activity != null && !activity!!.isDestroyed) {
                        Glide.with(this).load(R.mipmap.location_success).into(requireView().findViewById<ImageView>(R.id.imageView))
                    }
                    view?.findViewById<TextView>(R.id.tvLocation)?.text =  address
                    view?.findViewById<TextView>(R.id.tvLocation)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tvLocation)?.setTextColor(Color.parseColor("#3E92FF"))
                    view?.findViewById<TextView>(R.id.tvCancel)?.text = "定位成功"
                    view?.findViewById<TextView>(R.id.tvCancel)?.alpha = 1f
                    scheduleDismiss()
                }
                // 定位失败
                3 -> {
                    Log.i("LocationUtils", Thread.currentThread().name)
                    if(activity != null && !activity!!.isDestroyed) {
                        Glide.with(activity!!).load(R.mipmap.location_failed).into(requireView().findViewById<ImageView>(R.id.imageView))
                    }
                    // On failure the address line is GONE, not just emptied, so the layout
                    // collapses around it.
                    view?.findViewById<TextView>(R.id.tvLocation)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tvCancel)?.text = "定位失败"
                    view?.findViewById<TextView>(R.id.tvCancel)?.alpha = 1f
                    scheduleDismiss()
                }
            }
        }catch (e : Exception) {
        }
    }

    /**
     * Cancelling first means calls in quick succession, such as success then failure, leave a
     * single dismissal due 1000 ms after the last call.
     */
    fun scheduleDismiss() {
        // 取消之前的计时器，防止多次启动
        cancelTimer()

        // 创建新的计时器
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // 仍附加到FragmentManager时才dismiss
                if (fragmentManager != null) {
                    dismissAllowingStateLoss()
                }
                // The Timer ends after its one task; the field is not cleared here, and a later
                // cancelTimer cancels it again, which has no further effect.
                timer?.cancel()
            }
        }, 1000) // 延时以毫秒为单位
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
