/*
 * A singleton no-argument function object whose invocation does nothing.
 */
package com.torvidex.xcvf

object SPWRSClosure5x1 : () -> Unit {
    override fun invoke() {}
}
