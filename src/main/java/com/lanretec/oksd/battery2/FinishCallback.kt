/*
 * Callback handed to proceed when the countdown ends; opens the activity's result page.
 */
package com.lanretec.oksd.battery2

class FinishCallback(private val timer: SpeedTickTimer) : () -> Unit {

    override fun invoke() {
        timer.activity.openResultPage()
    }
}
