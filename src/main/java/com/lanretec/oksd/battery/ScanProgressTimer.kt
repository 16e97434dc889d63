/*
 * Runs a countdown that, for type 2, marks one CPU list item per second as complete and updates
 * the scan percentage on CpuCoolingActivity. When the countdown ends, type 3 rebuilds the CPU list
 * and other types hand off through ScanProgressFinish. The shared progress reference carries the
 * percentage from tick to tick.
 */
package com.lanretec.oksd.battery

import android.os.CountDownTimer
import androidx.recyclerview.widget.RecyclerView
import app.util2.proceed
import com.ys.clear.yjwjgl.R
import java.util.concurrent.atomic.AtomicReference

class ScanProgressTimer(val activity: CpuCoolingActivity,
                        val type: Int ,
                        private val progress: AtomicReference<Int?>,
                        time: Long, millisInFuture: Long,
                        countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        // Stops if the activity is closing, so its views are never touched.
        if (activity.isFinishing) return
        if (type == 3) {
            activity.initCpuList()
        } else {
            activity.proceed(ScanProgressFinish(this))
        }
    }

    // Checks one CPU item per tick and advances the progress label
    override fun onTick(millisUntilFinished: Long) {
        if (type == 2) {
            // Whole seconds left map to an item index, so 11500 ms left gives 11 and index 3.
            val index: Int = 14 - (millisUntilFinished / 1000).toInt()
            if (index < 14) {
                activity.cpuItems[index].isComplate = true
                activity.cpuAdapter.notifyItemChanged(index)
                activity.findViewById<RecyclerView>(R.id.ry_phone_cpu).smoothScrollToPosition(index)
                if (index == 3) {
                    activity.findViewById<ProgressTextView>(R.id.tV_scan_progress).setText("25%")
                } else if (index == 6) {
                    activity.findViewById<ProgressTextView>(R.id.tV_scan_progress).setText("30%")
                } else {
                    if (index > 6) {
                        // A null progress counts as 0, and each tick past index 6 adds 10.
                        progress.set((progress.get() ?: 0) + 10)
                        activity.findViewById<ProgressTextView>(R.id.tV_scan_progress)
                            .setText("${progress.get()}%")
                    }
                }
            }
        }
    }
}
