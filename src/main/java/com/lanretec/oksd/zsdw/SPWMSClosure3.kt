package com.lanretec.oksd.zsdw

import android.os.Build
import app.city.data.ClickHelper
import app.util2.checkPermission
import app.util2.getStoragePermissions
import common.ktx.data.launch.startActivityWithParams

class SPWMSClosure3(
    private val activity: SPWMS
) : ClickHelper.Action {

    override fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.showInterstitialThen {
                activity.startActivityWithParams(
                    SPWMW::class.java,
                    999,
                    "mediaType" to 1
                )
            }
        } else {
            activity.checkPermission(*getStoragePermissions()) {
                activity.startActivityWithParams(
                    SPWMW::class.java,
                    999,
                    "mediaType" to 1
                )
            }
        }
    }
}
