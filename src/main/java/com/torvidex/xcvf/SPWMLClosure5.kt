package com.torvidex.xcvf

import android.view.View
import app.ui.dialog.ApiException
import app.ui.dialog.ImageChoice
import app.util2.AppUtilsKt

class SPWMLClosure5(val spwml: SPWML) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The image picker dialog opens once the ad step has run
        AppUtilsKt.loadInfoFlowAd(spwml) {
            val dialog = ApiException(spwml)
            dialog.setOnImageSelectListener(object : ApiException.OnImageSelectListener {
                override fun onItemSelected(bean: ImageChoice) {
                    spwml.setSelectedImage(bean)
                    spwml.invokeShowSelectedImage()
                }
            })
            dialog.show()
        }
    }
}
