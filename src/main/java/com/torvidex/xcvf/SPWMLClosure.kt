package com.torvidex.xcvf

import android.view.View
import app.ui.dialog2.Feel
import app.ui.dialog2.FeelingDialog
import app.util2.ext.loadInfoFlowAd

class SPWMLClosure(private val activity: SPWML) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loadInfoFlowAd {
            val dialog = FeelingDialog(activity)
            dialog.setOnFeelSelectListener(object : FeelingDialog.OnFeelSelectListener {
                override fun onBeanSaved(bean: Feel) {
                    activity.selectedFeel = bean
                    activity.showSelectedFeel()
                }
            })
            dialog.show()
        }
    }
}
