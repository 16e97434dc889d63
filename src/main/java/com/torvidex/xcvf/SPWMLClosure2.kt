package com.torvidex.xcvf

import android.view.View
import app.ui.dialog2.PinyinUtils
import app.ui.dialog2.Weather
import app.util2.ext.loadInfoFlowAd

class SPWMLClosure2(private val activity: SPWML) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loadInfoFlowAd {
            val dialog = PinyinUtils(activity)
            dialog.listener = object : PinyinUtils.OnItemClickListener {
                override fun onBeanSaved(bean: Weather) {
                    activity.selectedWeather = bean
                    activity.showSelectedWeather()
                }

            }
            dialog.show()
        }
    }
}
