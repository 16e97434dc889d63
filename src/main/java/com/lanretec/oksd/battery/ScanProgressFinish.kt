/*
 * Ends a scan: it opens BatteryStatusActivity2 and finishes the timer's activity, passing type 1
 * when the timer's type is 2 and type 0 otherwise.
 */
package com.lanretec.oksd.battery

import android.content.Intent
import app.city.data.MmkvUtils as PreferenceStore

class ScanProgressFinish(val timer: ScanProgressTimer) : () -> Unit {
    override fun invoke() {
        if (timer.type == 2) {
            // Only this type 2 path stores the current time under start_cooling_time and sets
            // result 301 before leaving.
            PreferenceStore.put("start_cooling_time", System.currentTimeMillis())
            timer.activity.setResult(301, Intent())
            timer.activity.startActivity(
                Intent(
                    timer.activity, BatteryStatusActivity2::class.java
                ).putExtra("type", 1)
            )
            timer.activity.finish()
        } else {
            timer.activity.startActivity(
                Intent(
                    timer.activity, BatteryStatusActivity2::class.java
                ).putExtra("type", 0)
            )
            timer.activity.finish()
        }
    }
}
