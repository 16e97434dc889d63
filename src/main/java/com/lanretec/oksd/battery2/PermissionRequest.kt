package com.lanretec.oksd.battery2

import android.os.Build
import app.city.data.ClickHelper
import app.util2.permission.checkPermission
import app.util2.permission.getStoragePermissions

class PermissionRequest(val activity: SPWMS): ClickHelper.Action {
    override fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 11 及以上
            activity.requestAllFilesAccess(
                pageResultLauncher = ManageStorageAccess(this)
            )
        } else {
            // 10 及以下：走运行时权限
            checkPermission(
                activity,
                *getStoragePermissions(),
                callback = SPWMSClosure6x1(this)
            )
        }
    }
}
