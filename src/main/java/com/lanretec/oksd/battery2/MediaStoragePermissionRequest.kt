/*
 * Click action that puts the opening of SPWMM, imported here as JunkCleanActivity, behind storage
 * access: all-files access from API 30 and runtime storage permissions below it.
 */
package com.lanretec.oksd.battery2

import android.os.Build
import app.city.data.ClickHelper
import app.util2.checkPermisssion
import app.util2.getStoragePermissions
import org.jetbrains.anko.internals.AnkoInternals
import com.lanretec.oksd.battery2.SPWMM as JunkCleanActivity

class MediaStoragePermissionRequest(private val scanActivity: ScanActivity) :
    ClickHelper.Action {
    override fun onClick() {
        if (Build.VERSION.SDK_INT >= 30) {
            scanActivity.requestAllFilesAccess {
                // The empty extras array starts the activity without any intent extras.
                AnkoInternals.internalStartActivity(
                    scanActivity,
                    JunkCleanActivity::class.java,
                    arrayOf()
                )
            }
        } else {
            val perms = getStoragePermissions()
            scanActivity.checkPermisssion(
                perms
            ) {
                // This is the same launch as in the API 30 branch, run as the callback of
                // checkPermisssion.
                AnkoInternals.internalStartActivity(
                    scanActivity,
                    JunkCleanActivity::class.java,
                    arrayOf()
                )
            }
        }
    }
}
