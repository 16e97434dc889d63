package app.city.data

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit
import 예다편하하하편.하편하예예편예편하.편다예다하다편하편

object ClickHelper {
    lateinit var action: Action

    interface Action {
        fun onClick()
    }

    fun bindClick(view: View, onEvent: Action) {
        RxView.clicks(view).하편하예예편예편하(2, TimeUnit.SECONDS)
            .하예편다다예예하다(object : 편다예다하다편하편<Void> {
                override fun call(v: Void?) {
                    onEvent.onClick()
                }
            })
    }

    fun bindClick(view: View, onEvent: Action, time: Long) {
        RxView.clicks(view).하편하예예편예편하(time, TimeUnit.SECONDS)
            .하예편다다예예하다(object : 편다예다하다편하편<Void> {
                override fun call(v: Void?) {
                    onEvent.onClick()
                }
            })
    }

    fun bindFastClick(view: View, onEvent: Action) {
        RxView.clicks(view).하편하예예편예편하(300, TimeUnit.MILLISECONDS)
            .하예편다다예예하다(object : 편다예다하다편하편<Void> {
                override fun call(v: Void?) {
                    onEvent.onClick()
                }
            })
    }
}
