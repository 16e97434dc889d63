/*
 * Click action that asks for storage access in a way that depends on the Android version, then
 * opens MediaCleanActivity with a "file_type" extra of 1 from the callback.
 */
package com.lanretec.oksd.battery2

import android.os.Build
import app.city.data.ClickHelper
import app.util2.checkPermisssion
import app.util2.getStoragePermissions
import org.jetbrains.anko.internals.AnkoInternals

class ManageStorageRequest(private val scanActivity: ScanActivity) : ClickHelper.Action {
    override fun onClick() {
        // On API 30 and up, the launch is the callback of requestAllFilesAccess instead of a
        // runtime permission check.
        if (Build.VERSION.SDK_INT >= 30) {
            scanActivity.requestAllFilesAccess {
                AnkoInternals.internalStartActivity(
                    scanActivity,
                    MediaCleanActivity::class.java,
                    arrayOf(Pair("file_type", 1))
                )
            }
        } else {
            // Below API 30, the permission list from getStoragePermissions gates the same launch.
            val perms = getStoragePermissions()
            scanActivity.checkPermisssion(
                perms
            ) {
                AnkoInternals.internalStartActivity(
                    scanActivity,
                    MediaCleanActivity::class.java,
                    arrayOf(Pair("file_type", 1))
                )
            }
        }
    }
}
