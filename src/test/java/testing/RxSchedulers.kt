package testing

import android.os.SystemClock
import rx.Scheduler
import rx.plugins.RxJavaSchedulersHook
import rx.schedulers.Schedulers

/**
 * RxJava 1's schedulers for tests (pom.xml's argLine): its own pools can't start on Robolectric. They run at once
 * and tell Robolectric's clock, so that click throttling follows idleFor.
 */
class RxSchedulers : RxJavaSchedulersHook() {
    private val scheduler = object : Scheduler() {
        override fun createWorker(): Worker = Schedulers.immediate().createWorker()
        override fun now(): Long = SystemClock.uptimeMillis()
    }

    override fun getComputationScheduler(): Scheduler = scheduler
    override fun getIOScheduler(): Scheduler = scheduler
    override fun getNewThreadScheduler(): Scheduler = scheduler
}
