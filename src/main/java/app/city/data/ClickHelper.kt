/*
 * Bound views run the given Action through RxJava throttleFirst, so a window opens at the first
 * click, and clicks arriving before the window ends are dropped.
 */
package app.city.data

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit
import rx.functions.Action1

object ClickHelper {
    lateinit var action: Action

    interface Action {
        fun onClick()
    }

    /**
     * Two-second window: with clicks at 0 s, 1 s and 2.5 s, only the clicks at 0 s and 2.5 s reach
     * onClick.
     */
    fun bindClick(view: View, onEvent: Action) {
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe(object : Action1<Void> {
                override fun call(v: Void?) {
                    onEvent.onClick()
                }
            })
    }

    /**
     * time is read in seconds, not milliseconds.
     */
    fun bindClick(view: View, onEvent: Action, time: Long) {
        RxView.clicks(view).throttleFirst(time, TimeUnit.SECONDS)
            .subscribe(object : Action1<Void> {
                override fun call(v: Void?) {
                    onEvent.onClick()
                }
            })
    }

    /**
     * 300 ms window, for controls that need quicker repeats.
     */
    fun bindFastClick(view: View, onEvent: Action) {
        RxView.clicks(view).throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribe(object : Action1<Void> {
                override fun call(v: Void?) {
                    onEvent.onClick()
                }
            })
    }
}
