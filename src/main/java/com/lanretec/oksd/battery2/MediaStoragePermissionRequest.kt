package com.lanretec.oksd.battery2

import android.os.Build
import app.ui.item.ActionItem
import app.util2.AppUtilsKt
import lib.page.router.PageRouter

class MediaStoragePermissionRequest(private val scanActivity: ScanActivity) :
    ActionItem.Action {
    override fun perform() {
        if (Build.VERSION.SDK_INT >= 30) {
            scanActivity.requestStoragePermission {
                PageRouter.startPage(
                    scanActivity,
                    JunkCleanActivity::class.java
                )
            }
        } else {
            val perms = AppUtilsKt.getStoragePermissions()
            AppUtilsKt.checkPermission(
                scanActivity,
                *perms
            ) {
                PageRouter.startPage(
                    scanActivity,
                    JunkCleanActivity::class.java
                )
            }
        }
    }
}
