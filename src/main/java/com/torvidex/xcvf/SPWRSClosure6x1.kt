/*
 * Singleton no-argument callable, and invoking it has no effect at all.
 */
package com.torvidex.xcvf

object SPWRSClosure6x1 : () -> Unit {
    override fun invoke() {}
}
