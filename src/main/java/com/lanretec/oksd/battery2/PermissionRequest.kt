/*
 * On click, asks the hosting StorageCleanActivity for storage access, with the check chosen by
 * Android version, and passes a new DocumentSelectLauncher wrapping this action as the callback.
 */
package com.lanretec.oksd.battery2

import android.os.Build
import app.city.data.ClickHelper
import app.util2.checkPermisssion
import app.util2.getStoragePermissions
import com.lanretec.oksd.zsdw.DocumentSelectLauncher

class PermissionRequest(val activity: StorageCleanActivity): ClickHelper.Action {
    override fun onClick() {
        // Both branches hand over a fresh DocumentSelectLauncher per click, so repeated clicks
        // never reuse one callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 11 及以上
            activity.checkStoragePermission(
                callback = DocumentSelectLauncher(this)
            )
        } else {
            // 10 及以下：走运行时权限
            activity.checkPermisssion(
                getStoragePermissions(),
                DocumentSelectLauncher(this)
            )
        }
    }
}
