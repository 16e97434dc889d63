package com.torvidex.xcvf

import android.view.View
import app.ui.dialog2.OptionItem
import app.ui.dialog2.PinyinUtils
import app.util2.loadInter

class DiaryWeatherPicker(private val activity: DiaryWriteActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loadInter {
            val dialog = PinyinUtils(activity)
            dialog.listener = object : PinyinUtils.OnItemClickListener {
                override fun onBeanSaved(bean: OptionItem) {
                    // The field is assigned before showSelectedWeather is called.
                    activity.selectedWeather = bean
                    activity.showSelectedWeather()
                }

            }
            dialog.show()
        }
    }
}
