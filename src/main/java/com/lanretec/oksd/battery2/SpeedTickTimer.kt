/*
 * Marks list items selected one by one as the countdown runs, then passes a FinishCallback to
 * proceed.
 */
package com.lanretec.oksd.battery2

import android.os.CountDownTimer
import app.util2.proceed

class SpeedTickTimer(
    val activity: PhoneSpeedActivity,
    total: Long,
    interval: Long
) : CountDownTimer(total, interval) {

    override fun onTick(millisUntilFinished: Long) {
        val size = activity.items
        // With 5 items, intervalMillis 1000 and 3500 ms left, this gives 5-1-3 = 1; early ticks
        // give negative indexes, which the check below skips.
        val currentIndex = size.size - 1 - (millisUntilFinished / activity.intervalMillis).toInt()
        if (size.size > currentIndex && currentIndex >= 0 && currentIndex < size.size) {
            size[currentIndex].isSelect = true
            activity.adapter.notifyItemChanged(currentIndex)
        }
    }

    override fun onFinish() {
        activity.proceed(FinishCallback(this))
    }
}
