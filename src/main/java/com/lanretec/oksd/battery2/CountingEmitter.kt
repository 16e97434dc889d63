/*
 * Blocks the subscribing thread for about five seconds while emitting 0, 1, 2 and 3 at timed gaps,
 * then completes; it never calls onError.
 */
package com.lanretec.oksd.battery2

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

object CountingEmitter : FlowableOnSubscribe<Int> {
    override fun subscribe(it: FlowableEmitter<Int>) {
        // Any exception from sleep, including an interrupt, is swallowed, so the emissions go on.
        try { Thread.sleep(2000) } catch (e: Exception) {}
        it.onNext(0)
        try { Thread.sleep(1000) } catch (e: Exception) {}
        it.onNext(1)
        try { Thread.sleep(1000) } catch (e: Exception) {}
        it.onNext(2)
        try { Thread.sleep(1000) } catch (e: Exception) {}
        it.onNext(3)
        try { Thread.sleep(50) } catch (e: Exception) {}
        it.onComplete()
    }
}
