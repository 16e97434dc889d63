/*
 * Callback that does nothing when invoked, for any place that needs a () -> Unit.
 */
package com.lanretec.oksd.battery2

object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
